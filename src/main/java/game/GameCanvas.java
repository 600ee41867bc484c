package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

	private Thread thread;
	/** The selected entry in the menu */
	private int menuCursor = 0;
	/** The menu cursor Y position in the menu */
	private int menuCursorY = 40;
	/** The selected entry in the options */
	private int optionCursor = 0;
	/** The option cursor Y position in the menu */
	private int optionCursorY = 60;
	/** The Canvas anchor used to paint pictures to */
	private int anchor = Graphics.TOP | Graphics.LEFT;
	/** The name entry cursor X position */
	private int letterX = 14;
	/** The index of the letter on the current key */
	private int letterIndex = 0;
	
	/** Where is the cursor? */
	private int cursorPos = -1;
	/** The delay between frames drawn in ms */
	private int frameDelay = 200;
	// the current step of the intro sequence
	private int introStep = 0;
	// flags to keep track of which part we are currently running
	private boolean showMenu = false;
	private boolean showIntro = false;
	private boolean starting = false;
	private boolean showLoading = false;
	private boolean showAbout = false;
	private boolean showHelp = false;
	private boolean showOptions = false;
	private boolean showScores = false;
	private boolean showNameEntry = false;
	private boolean running = true;
	private boolean preloading;
	private boolean optionsReady = false;
	// sound options
	private boolean soundOn = true;
	private boolean vibraOn = true;
	private boolean menuSoundPlayed = false;
	/** The record store's name and object */
	private String scoreStoreName = "rec_score";
	private RecordStore scoreStore = null;
	private String boolStoreName = "rec_bool";
	private RecordStore optionsStore = null;
    // A reference to the main form of this midlet
    private StopMIDlet owner;
	
    // Game sescription variables
    private int bonus,supplies,points,lastScore,items;
	private boolean newRecord,won;
    
    // Sound object
	private Sound sound;
    // random number generator
	private Random random;

    // Image holders
    private Image [] logoImages = new Image[10];	
    private Image [] uiImages = new Image[16];
	
    // Definizione del set di lettere disponibili
	private char[] charset = {'a','b','c','d','e','f','g','h','i','j','k','l','n','m','o','p','q','r','s','t',
			'u','v','w','x','y','z','1','2','3','4','5','6','7','8','9','0','!',':','"','.',' '};
    
    // last key codes and game action
	private int lastKey,
                gameAction,
                previousKey;

	private boolean blink = true;
	private boolean autoAdvance = true;
    
    // the name of this player, and highscore names and scores
	private String enteredName = "       ";
	public String[] scoreNames = new String[10];
    public int[] scores = new int[10];
    
    // option values to be saved
	private boolean[] optionValues = new boolean[2];
	
	// current letters of the players name
	private String[] nameChars = { " ", " ", " ", " ", " ", " ", " " };
	
	/**
	 * Constructor of the GameCanvas
	 */
	public GameCanvas(StopMIDlet dlet,boolean showI,boolean pre,boolean record,int pscores,int bon,int itemCount,int supplyCount,boolean landed) {
         
		// record selects the name entry screen, and pscores is the score stored with the entered
		// name. bon, itemCount and supplyCount are only displayed on that screen.
		owner=dlet;
		showIntro=showI;
		preloading=pre;
		newRecord=record;
		points=pscores;
		won=landed;
		bonus=bon;
		items=itemCount;
		supplies=supplyCount;
        
		// leave us some room for loading heap
		System.gc();

		// start up the background thread if we are in intro mode
		if (showIntro) {
			// to read an array
            try {
            // The file holds ten images stored back to back. Each length passed to createImage
            // must match its stored image exactly; offsets run 0, 360, 479, 599 and so on, 1433
            // bytes in all. Any failure leaves the remaining logo slots null.
            InputStream input = this.getClass().getResourceAsStream("/st/logo.aga");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            
            int b = 0,k = 0; 
            
			while ((b = input.read()) != -1) {
				output.write(b);
			}
			input.close();
            
			byte[] temp = output.toByteArray();
			  // create a segment
                        logoImages[0]=Image.createImage(temp,0,360);
                        k=360;     

                        logoImages[1]=Image.createImage(temp,k,119);
                        k+=119;
                                          
                        logoImages[2]=Image.createImage(temp,k,120);
                        k+=120;
                                          
                        logoImages[3]=Image.createImage(temp,k,119);
                        k+=119;
                                          
                        logoImages[4]=Image.createImage(temp,k,112);
                        k+=112;
                                          
                        logoImages[5]=Image.createImage(temp,k,116);
                        k+=116;
                                          
                        logoImages[6]=Image.createImage(temp,k,119);
                        k+=119;
                                          
                        logoImages[7]=Image.createImage(temp,k,119);
                        k+=119;
                                          
                        logoImages[8]=Image.createImage(temp,k,117);
                        k+=117;
                                          
                        logoImages[9]=Image.createImage(temp,k,132);
                        k+=132;
                                          
                        temp=null;
                        input=null;
                        output=null;
                        // The locals are nulled before gc so the raw file bytes can be reclaimed
                        // before the intro thread starts.
                        System.gc();
         } catch(Exception e){}
					    			
            // Only intro mode starts a thread here; otherwise the menu loads at once.
            thread = new Thread(this);
			thread.start();
		} else {
            initMenu();
		}
	}
    /**
     * This method releases all the resources of this object
     * and tries to garbage collect as much as possible.
     */
    private void releaseAll() {
        // Drops every reference this canvas holds so its heap can be reclaimed before owner shows
        // the next screen.
        sound=null;
        scoreStoreName=null;
        scoreStore=null;
        boolStoreName=null;
        optionsStore=null;
        scoreNames=null;
        scores=null;
        enteredName=null;
        nameChars=null;
        charset=null;
           
        uiImages[15]=null;
        uiImages[14]=null;
        uiImages[13]=null;
        uiImages[12]=null;
        uiImages[11]=null;
        uiImages[10]=null;
        uiImages[9]=null;
        uiImages[8]=null;
        uiImages[7]=null;
        uiImages[6]=null;
        uiImages[5]=null;
        uiImages[4]=null;
        uiImages[3]=null;
        uiImages[2]=null;
        uiImages[1]=null;
        uiImages[0]=null;

        random=null;
        
        // stop the mem leaks
		System.gc();
        
        // show the other canvas and kill this one
        thread = null;
		// Called last, after everything here has been released. It passes on the current vibra and
		// sound settings and lastScore.
		owner.showBirdCanvas(vibraOn,soundOn,lastScore);
    }
	/**
	 * This method is called when the last part of the intro sequence has run...
	 * it loads up the menu related images
	 */
	private void startMenu() {

		// Once the intro has ended the logo images are no longer needed. paint must not reach the
		// intro branch after this, since logoImages becomes null.
		logoImages[9]=null;
        logoImages[8]=null;
        logoImages[7]=null;
        logoImages[6]=null;
        logoImages[5]=null;
        logoImages[4]=null;
        logoImages[3]=null;
        logoImages[2]=null;
        logoImages[1]=null;
        logoImages[0]=null;
        logoImages=null;
        
        Runtime.getRuntime().gc();

        initMenu();
        
	}
	/**
	 * In preloading mode the menu stays hidden, and frameDelay 1000 makes run() wait one second on
	 * the background alone. newRecord skips the menu for the name entry screen, repainting every 100 ms
	 * so the cursor blinks.
	 */
	private void initMenu() {
		// Indico che stiamo per mostare il menu'
		if (!preloading) showMenu = true;
                else {
                        // preloading-non e' stata avviata l'animazione
                	// iniziale.
                	frameDelay=1000;
                }
                
                if (newRecord) {
                	showMenu = false;
        			showNameEntry = true;
        			running=true;
        			frameDelay=100;
        			thread = new Thread(this);
        			thread.start();
                }
		
		try {
                // Same layout as the logo file: the background is 3883 bytes at offset 0, followed
                // by fifteen more images. The font strip uiImages[6] starts at 4500 and is 435
                // bytes long, and all sixteen images end at 6289 bytes.
                InputStream input = this.getClass().getResourceAsStream("/st/menu.aga");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int b = 0,k = 0; 
            
                while ((b = input.read()) != -1) {
                        output.write(b);
                }
                input.close();
            
                byte[] temp = output.toByteArray();
        	// create a segment
                	uiImages[0]=Image.createImage(temp,0,3883);
                    k=3883;     

                    uiImages[1]=Image.createImage(temp,k,91);
                    k+=91;
                                      
                    uiImages[2]=Image.createImage(temp,k,126);
                    k+=126;
                                      
                    uiImages[3]=Image.createImage(temp,k,117);
                    k+=117;
                                      
                    uiImages[4]=Image.createImage(temp,k,139);
                    k+=139;	
                    
                    uiImages[5]=Image.createImage(temp,k,144);
                    k+=144;	
                    
                    uiImages[6]=Image.createImage(temp,k,435);
                    k+=435;	
                    
                    uiImages[7]=Image.createImage(temp,k,134);
                    k+=134;	
                    
                    uiImages[8]=Image.createImage(temp,k,150);
                    k+=150;	
                    
                    uiImages[9]=Image.createImage(temp,k,150);
                    k+=150;	
                    
                    uiImages[10]=Image.createImage(temp,k,176);
                    k+=176;	
                    
                    uiImages[11]=Image.createImage(temp,k,140);
                    k+=140;	
                                      
                    uiImages[12]=Image.createImage(temp,k,168);
                    k+=168;	
                                      
                    uiImages[13]=Image.createImage(temp,k,139);
                    k+=139;	
                                      
                    uiImages[14]=Image.createImage(temp,k,154);
                    k+=154;	
                                      
                    uiImages[15]=Image.createImage(temp,k,143);
                    k+=143;	
                                      
                    temp=null;
                    input=null;
                    output=null;

        } catch(Exception e){}
		
        
        // attempt to get some more memory
		    System.gc();
		    // read the high scores and other settings
		    loadScores();
            loadOptions();
		    // create the random number generator used by the menu
		    random = new Random();
		    // and draw the menu for the first time
		    repaint();
	}
	/**
	 * Tiles a 12x12 grid of 6 px cells from (28, 32), 72 px square, and frames it one pixel
	 * outside at (27, 31), 73 by 73. anchor 20 is Graphics.TOP | Graphics.LEFT, so each image is
	 * placed by its top-left corner.
	 */
	private void drawBackground(Graphics graphics) {
		// draw a default background
		graphics.setColor(0,0,0);
		int nHoriBox = 12;
		int nVertBox = 12;
		int xPos = 28;
		int yPos = 32;
		graphics.drawImage(uiImages[0], 0, 0,anchor);

		for (int i = 0; i < nHoriBox; ++i) {
			int x = xPos + (6 * i);
			for (int j = 0; j < nVertBox; ++j) {
				graphics.drawImage(uiImages[1], x, yPos + (6 * j),anchor);
			}
		}
		graphics.drawRect(xPos - 1, yPos - 1, (nHoriBox * 6) + 1,(nVertBox * 6) + 1);
	}
	public void keyPressed(int keyCode) {
		gameAction = getGameAction(keyCode);
		// if coming out of about, help or score menu go back into main menu
		if (showAbout | showHelp | showScores) {
			// From about, help or scores, -6 starts a game directly. -7, handled at the end,
			// returns to the menu instead.
			if (keyCode == -6) {
				startGame();
			} 
		}
        
		// if a player got to the name entry screen
		if (showNameEntry) {
			// Clears every slot and puts the cursor back in its starting state: cursorPos -1 and
			// letterX 14.
			if (keyCode == -6 & showNameEntry) {
				// If left soft key is pressed,reset the name

				nameChars[0] = " ";
				nameChars[1] = " ";
				nameChars[2] = " ";
				nameChars[3] = " ";
				nameChars[4] = " ";
				nameChars[5] = " ";
				nameChars[6] = " ";
				letterIndex=0;
				lastKey=0;
				previousKey=0;
				cursorPos=-1;
				letterX = 14;
				// Rebuilds enteredName as seven spaces. The letterIndex it leaves behind is reset
				// by the next letter key, since previousKey is 0.
				updateName(true);
				repaint();
			}	
		}
		// allow moving of cursors in the menus with 2 and 8
		if (showMenu) {
			// handle user hitting the up arrow key
			if (gameAction == UP | keyCode == KEY_NUM2) {
				// menuCursor runs 0..5 over the six menu entries. menuCursorY = 40 + 10 *
				// menuCursor, matching the text rows drawn from y 40 at 10 px.
				if (menuCursor > 0) {
					menuCursorY -= 10;
					menuCursor -= 1;
					repaint();
                    System.gc();
				}
				// handle user hitting the down arrow down
			} else if (gameAction == DOWN | keyCode == KEY_NUM8) {
				if (menuCursor < 5) {
					menuCursorY += 10;
					menuCursor += 1;
					repaint();
                    System.gc();
				}
			}
			// if user hits the center key or number 5,select a menu option
			if (gameAction == FIRE | keyCode == KEY_NUM5 | keyCode == -6) {
				// Cleared so that the FIRE press which opens the options screen cannot also toggle
				// an option in the showOptions block further down during this same key press.
				// paint sets it again once the options screen has been drawn.
				optionsReady = false;
				switch (menuCursor) {
				case 0:
					// handle user selecting start new game
					startGame();
					break;
				case 1:
					// handle user selecting help
					showHelp = true;
					showMenu = false;
					break;
				case 2:
					// handle user selecting options
					showMenu = false;
					showOptions = true;
					break;
				case 3:
					// handle user selecting high scores
					showMenu = false;
					showScores = true;
					loadScores();
					break;
				case 4:
					// handle user selecting about
					showAbout = true;
					showMenu = false;
					break;
				case 5:
					// handle user selecting quit
					owner.quit();
					break;
				}
                
				repaint();
                System.gc();
			}

		}
		// allow moving of cursors in the options with 2 and 8
		if (showOptions) {
			// handle user hitting the up arrow key
			if (gameAction == UP | keyCode == KEY_NUM2) {
				// optionCursor 0 is vibra and 1 is sound. optionCursorY = 60 + 10 * optionCursor,
				// matching their rows.
				if (optionCursor > 0) {
					optionCursorY -= 10;
					optionCursor -= 1;
					repaint();
				}
				// handle user hitting the down arrow down
			} else if (gameAction == DOWN | keyCode == KEY_NUM8) {
				if (optionCursor < 1) {
					optionCursorY += 10;
					optionCursor += 1;
					repaint();
				}
			}
			// if user hits the center key selects an option
			if (gameAction == FIRE | keyCode == KEY_NUM5 | keyCode == -6) {
				// first make sure we got the OK from the drawing thread
				if (optionsReady) {
					switch (optionCursor) {
					case 0:
						if (vibraOn) {
							vibraOn = false;
						} else {
							vibraOn = true;
						}
						// Both values are saved every time, since saveOptions rewrites the whole
						// store.
						optionValues[0] = vibraOn;
						optionValues[1] = soundOn;
						saveOptions(optionValues);
						repaint();
                        System.gc();
						break;
					case 1:
						if (soundOn) {
							soundOn = false;
							// stop already playing sound
							playMusic(false);
						} else {
							soundOn = true;
						}
						optionValues[0] = vibraOn;
						optionValues[1] = soundOn;
						saveOptions(optionValues);
						repaint();
                        System.gc();
						break;
					default:
					}
				}
			}

		}
		/*
		 * section for dealing with the name entry form
		 */
		if (showNameEntry) {
		         
                         // Right key: closes the current letter so the same key can start the next
                         // slot. It moves letterX at once and clears autoAdvance so the following
                         // letter key does not move it again. Pressing it twice in a row moves
                         // only once, because previousKey then matches.
                         if ( keyCode == -4 ) {
								lastKey=keyCode;
								// move the input cursor one position to the right
								if ((lastKey != previousKey) & (cursorPos >-1) & (cursorPos <6)) {
									letterX += 5;
									autoAdvance=false;
									letterIndex=0;
								}
								
								updateName(true);
								previousKey=keyCode;

                         }
                         // Delete blanks the current slot and steps back one. With cursorPos at -1
                         // there is nothing to blank and nothing moves.
                         if ( keyCode == -3 ) {
								lastKey=keyCode;
								// delete the last letter
								if ((cursorPos >-1) & (cursorPos <=6)) {
									nameChars[cursorPos] = " ";
									cursorPos -= 1;
									letterX -= 5;
									letterIndex=0;
								}
								autoAdvance=true;
								updateName(true);
								previousKey=keyCode;

                         }


									                
			// if the player hits a numeric key
			// unique for every pushed key
			if (keyCode == KEY_NUM2) {
				// tasto '2'
				lastKey=keyCode;
				
				// A different key starts a new position. Repeating the same key only replaces the
				// letter at cursorPos, which is how multi-tap works here.
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						// letterX moves 5 px per slot, the same advance the name is drawn with,
						// and starts at 14 like x4 in paint. autoAdvance is false right after the
						// right key has already moved it, so it is not moved twice.
						letterX += 5;
					}
						// cursorPos stays within 0..6, the seven slots of nameChars. Once it
						// reaches 6, each new key overwrites the last slot.
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
					autoAdvance=true;
				}
				
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "a";
						break;
					case 1:
						nameChars[cursorPos] = "b";
						break;
					case 2:
						nameChars[cursorPos] = "c";
						break;
					}
				
                
				updateName(true);
				previousKey=keyCode;

                
			}

			if (keyCode == KEY_NUM3) {
				// tasto '3'
				
				lastKey=keyCode;
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
				
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "d";
						break;
					case 1:
						nameChars[cursorPos] = "e";
						break;
					case 2:
						nameChars[cursorPos] = "f";
						break;
					}
				updateName(true);
				previousKey=keyCode;

			}

			if (keyCode == KEY_NUM4) {
				// tasto '4'
				lastKey=keyCode;
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
				
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "g";
						break;
					case 1:
						nameChars[cursorPos] = "h";
						break;
					case 2:
						nameChars[cursorPos] = "i";
						break;
					}
                
				updateName(true);
				previousKey=keyCode;
			}

			if (keyCode == KEY_NUM5) {
				// tasto numerico 5
				lastKey=keyCode;
				
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
				
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "j";
						break;
					case 1:
						nameChars[cursorPos] = "k";
						break;
					case 2:
						nameChars[cursorPos] = "l";
						break;
					}
					updateName(true);
					previousKey=keyCode;
			}

			if (keyCode == KEY_NUM6) {
				// tasto '6'
				lastKey=keyCode;
				
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
				
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "m";
						break;
					case 1:
						nameChars[cursorPos] = "n";
						break;
					case 2:
						nameChars[cursorPos] = "o";
						break;
					}
                
				updateName(true);
				previousKey=keyCode;

			}
			if (keyCode == KEY_NUM7) {
				// tasto '7'
				lastKey=keyCode;
				
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
                
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "p";
						break;
					case 1:
						nameChars[cursorPos] = "q";
						break;
					case 2:
						nameChars[cursorPos] = "r";
						break;
					case 3:
						nameChars[cursorPos] = "s";
						break;
					}
                
					updateName(false);
					previousKey=keyCode;
			}

			if (keyCode == KEY_NUM8) {
				// tasto '8'
				lastKey=keyCode;
				
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
                
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "t";
						break;
					case 1:
						nameChars[cursorPos] = "u";
						break;
					case 2:
						nameChars[cursorPos] = "v";
						break;
					}
                
				updateName(true);
				previousKey=keyCode;

			}

			if (keyCode == KEY_NUM9) {
				// tasto '9'
				lastKey=keyCode;
				
				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
				
					switch (letterIndex) {
					case 0:
						nameChars[cursorPos] = "w";
						break;
					case 1:
						nameChars[cursorPos] = "x";
						break;
					case 2:
						nameChars[cursorPos] = "y";
						break;
					case 3:
						nameChars[cursorPos] = "z";
						break;
					}
                
				updateName(false);
				previousKey=keyCode;

			}

			if (keyCode == KEY_NUM0) {
				lastKey=keyCode;

				if (lastKey != previousKey) {
					// move the input cursor one position to the right
					if ((cursorPos < 6) & autoAdvance) {
						letterX += 5;
					}
						if (cursorPos < 6) {
							cursorPos++;
						}
						letterIndex = 0;
						autoAdvance=true;
				}
				
					// Key 0 always writes a space. updateName(false) still advances letterIndex,
					// which has no effect for this key.
					nameChars[cursorPos] = " ";
				updateName(false);
				previousKey=keyCode;
			}
		}

		if (keyCode == -7) {
			// if we are in any of the aux screens - about,scores,help
			if (showAbout) {
				showAbout = false;
				showMenu = true;
			}
			if (showHelp) {
				showHelp = false;
				showMenu = true;
			}
			if (showScores) {
				showScores = false;
				showMenu = true;
			}
			// if we got a highscore
			if (showNameEntry) {
				// Leaving name entry stores the entered name with points and then shows the score
				// list.
				showNameEntry = false;
				showScores = true;
				addScore(enteredName,points);
			}
			if (showOptions) {
				showOptions = false;
				showMenu = true;
			}
			System.gc();
			repaint();
		}
	}

	/**
	 * This method is called when we need to repaint the canvas
	 */
	public void paint(Graphics graphics) {
		// paint the intro if in intro mode
		if (showIntro) {

			// One piece of the logo is drawn per frame. Only step 0 clears the screen; later steps
			// draw over it. Steps 14 to 17 draw nothing, holding the finished logo for four frames
			// (800 ms at frameDelay 200).
			switch (introStep) {
			case 0:
				graphics.setColor(108,166,209);
				graphics.fillRect(0,0,128,128);
				break;
			case 1:
				graphics.drawImage(logoImages[0], 11, 41,anchor);
				break;
			case 2:
				graphics.drawImage(logoImages[4], 11, 89,anchor);
				break;
			case 3:
				graphics.drawImage(logoImages[5], 19, 90,anchor);
				break;
			case 4:
				graphics.drawImage(logoImages[7], 30, 89,anchor);
				break;
			case 5:
				graphics.drawImage(logoImages[3], 40, 90,anchor);
				break;
			case 6:
				graphics.drawImage(logoImages[6], 51, 90,anchor);
				break;
			case 7:
				graphics.drawImage(logoImages[1], 62, 90,anchor);
				break;
			case 8:
				graphics.drawImage(logoImages[2], 73, 90,anchor);
				break;
			case 9:
				graphics.drawImage(logoImages[7], 84, 89,anchor);
				break;
			case 10:
				graphics.drawImage(logoImages[4], 94, 89,anchor);
				break;
			case 11:
				graphics.drawImage(logoImages[8], 102, 90,anchor);
				break;
			case 12:
				graphics.drawImage(logoImages[3], 113, 90,anchor);
				break;
			case 13:
                                graphics.drawImage(logoImages[9], 41, 71,anchor);
                                break;
                        case 18:
                  	      // finished with the intro sequence - stop the thread
                  	      // and move onto the menu
                  	      running = false;
                      	      // startMenu runs here, inside paint. Since showIntro is now false,
                      	      // the block below draws the menu in this same paint.
                      	      thread = null;
             		      showIntro = false;
                      	      startMenu();
			}
		  	introStep++;
		}
		// Se NON stiamo mostrando la schermata introduttiva
		if (!showIntro) {
			// Si carica SOLO l'immagine di sfondo
			if (preloading) {
				// ...carico lo sfondo
				graphics.drawImage(uiImages[0], 0, 0,anchor);
				// starto il thread
				thread = new Thread(this);
				thread.start();
			}
			if (showAbout) {

				int xPos = 0;
				int yPos = 0;
				int x1 = 14;
				int y1 = 26;
				int x;
				int nHoriBox2 = 17;
				int nVertBox2 = 17;
				int xPos2 = 12;
				int yPos2 = 18;
				// this is the text to be written at the about screen

				String[] textString = { "about the game", "version 1.0", "graphics by :", "anna k.sample", "programmed by :", "mark o.tester", "muzic by :", "paul r.writer", "all rights reserved" };

				// draw the whole backgound
				graphics.drawImage(uiImages[0], xPos, yPos,anchor);
				// The about, help, scores and name-entry screens use a larger 17x17 grid from (12,
				// 18), 102 px square.
				for (int i = 0; i < nHoriBox2; ++i) {
					x = xPos2 + (6 * i);
					for (int j = 0; j < nVertBox2; ++j) {
						graphics.drawImage(uiImages[1], x, yPos2 + (6 * j),anchor);
					}
				}
				graphics.drawRect(xPos2 - 1, yPos2 - 1, (nHoriBox2 * 6) + 1,(nVertBox2 * 6) + 1);

				// and write the text
				for (int s=0 ; s < textString.length; s++) {
									for (int t = 0; t < textString[s].length(); t++) {
										char c = textString[s].charAt(t);
										// charset is the only mapping from character to glyph, so
										// its order must match the glyph order in the strip.
										// Characters not in charset are skipped without advancing
										// x1.
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												// Each glyph is cut out of the strip uiImages[6].
												// The clip is one 6x7 cell and the strip is shifted
												// left 6 px per charset index, so 'c' (index 2)
												// shows strip columns 12 to 17. Glyphs advance 5 px,
												// so neighbouring cells overlap by one column.
												graphics.setClip(x1, 0 + y1, 6, 7);
												graphics.drawImage(uiImages[6], x1
														- (6 * u), 0 + y1,anchor);
												x1 += 5;
											}
										}
					// Restores the full 128x128 clip so later drawing is not confined to the last
					// glyph cell.
					graphics.setClip(0, 0, 128, 128);
									}
									y1 += 10;
									x1 = 14;
				}
                graphics.drawImage(uiImages[5], 105, 121,anchor);
                graphics.drawImage(uiImages[15], 4, 121,anchor);
                                
			}
			if (showHelp) {

				int xPos = 0;
				int yPos = 0;
				int x1 = 14;
				int y1 = 26;
				int x;
				int nHoriBox2 = 17;
				int nVertBox2 = 17;
				int xPos2 = 12;
				int yPos2 = 18;
				String[] textString2 = { "what to do:", "stop the train!", "use hammers!", "find the stop key!", "controls:", "123.jump kick turn!", "46....turn and go", "789...lay down", "5..fire and jump!" };
				// this is the text to be written at the help screen
                                graphics.drawImage(uiImages[0], xPos, yPos,anchor);

				// and draw the background
				for (int i = 0; i < nHoriBox2; ++i) {
					x = xPos2 + (6 * i);
					for (int j = 0; j < nVertBox2; ++j) {
						graphics.drawImage(uiImages[1], x, yPos2 + (6 * j),anchor);
					}
				}
				graphics.drawRect(xPos2 - 1, yPos2 - 1, (nHoriBox2 * 6) + 1,(nVertBox2 * 6) + 1);

				// write the text
				for (int v = 0; v < textString2.length; v++) {
									for (int t = 0; t < textString2[v].length(); t++) {
										char c = textString2[v].charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(x1, 0 + y1, 6, 7);
												graphics.drawImage(uiImages[6], x1
														- (6 * u), 0 + y1,anchor);
												x1 += 5;
											}
										}
										graphics.setClip(0, 0, 128, 128);
									}
									y1 += 10;
									x1 = 14;
				}
                graphics.drawImage(uiImages[5], 105, 121,anchor);
                graphics.drawImage(uiImages[15], 4, 121,anchor);
                    
			}
			if (showOptions) {

				int x1 = 51;
				int y1 = 60;
				String[] textString3 = { "vibra", "sound" };
				// this is the text to be written at the options screen
				drawBackground(graphics);
				for (int w = 0; w < textString3.length; w++) {
									for (int t = 0; t < textString3[w].length();
											t++) {
										char c = textString3[w].charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(x1, 0 + y1, 6, 7);
												graphics.drawImage(uiImages[6], x1
														- (6 * u), 0 + y1,anchor);
												x1 += 5;
											}
										}
										graphics.setClip(0, 0, 128, 128);
									}
									y1 += 10;
									x1 = 51;
				}
				graphics.drawImage(uiImages[2], 40, optionCursorY,anchor);
				if (vibraOn) {
					graphics.drawImage(uiImages[3], 81, 60,anchor);
				} else {
					graphics.drawImage(uiImages[4], 81, 60,anchor);
				}
				if (soundOn) {
					graphics.drawImage(uiImages[3], 81, 70,anchor);
				} else {
					graphics.drawImage(uiImages[4], 81, 70,anchor);
				}
                graphics.drawImage(uiImages[5], 105, 121,anchor);
                graphics.drawImage(uiImages[14], 4, 121,anchor);
                                
				// options have been loaded - ok to allow access to options
				// screen now
				optionsReady = true;
			}

			if (showScores) {
				int xPos = 0;
				int yPos = 0;
				int x1 = 14;
				int y1 = 26;
				int x;
				int nHoriBox2 = 17;
				int nVertBox2 = 17;
				int xPos2 = 12;
				int yPos2 = 18;
                                graphics.drawImage(uiImages[0], xPos, yPos,anchor);
                    
				// draw the background
				for (int i = 0; i < nHoriBox2; ++i) {
					x = xPos2 + (6 * i);
					for (int j = 0; j < nVertBox2; ++j) {
						graphics.drawImage(uiImages[1], x, yPos2 + (6 * j),anchor);
					}
				}
				graphics.drawRect(xPos2 - 1, yPos2 - 1, (nHoriBox2 * 6) + 1,(nVertBox2 * 6) + 1);

				// write the text
				for (int v = 0; v < scoreNames.length - 1; v++) {
					// The score follows the dotted name, so rows padded by addScore line up at 19
					// characters.
					String tempString = scoreNames[v] + scores[v];
									for (int t = 0; t < tempString.length(); t++) {
										char c = tempString.charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(x1, 0 + y1, 6, 7);
												graphics.drawImage(uiImages[6], x1
														- (6 * u), 0 + y1,anchor);
												x1 += 5;
											}
										}
										graphics.setClip(0, 0, 128, 128);
									}
									y1 += 10;
									x1 = 14;
				}
                graphics.drawImage(uiImages[5], 105, 121,anchor);
                graphics.drawImage(uiImages[15], 4, 121,anchor);
                                
			}

			// Drawing the menu clears running, which ends the intro and name-entry repaint loops
			// in run().
			if (showMenu) {

				int x1 = 51;
				int y1 = 40;
				int rand;
				// this is the text that is to be written at the menu screen
				String[] textString = { "play", "help", "options", "scores", "about", "quit" };
				// draw the whole background
				drawBackground(graphics);
				// write the text
				for (int w = 0; w < textString.length; w++) {
									for (int t = 0; t < textString[w].length(); t++) {
										char c = textString[w].charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(x1, 0 + y1, 6, 7);
												graphics.drawImage(uiImages[6], x1
														- (6 * u), 0 + y1,anchor);
												x1 += 5;
											}
										}
										graphics.setClip(0, 0, 128, 128);
									}
									y1 += 10;
									x1 = 51;
				}
				graphics.setClip(0, 0, 128, 128);
				// nextInt may be negative, making the remainder -1, 0 or 1; abs turns it into 0 or
				// 1. Each repaint may show the other line.
				rand = Math.abs(random.nextInt() % 2);
				// show the copyright or the address at random
				if (rand == 1) {
					String aString = " 2004 pixel soft";
					graphics.drawImage(uiImages[13], 0, 23,anchor);
					int xPos2 = 12;
					int yPos2 = 23;
					for (int t = 0; t < aString.length(); t++) {
						char c = aString.charAt(t);
						for (int u = 0; u < charset.length; u++) {
							if (c == charset[u]) {
								graphics.setClip(xPos2, 0 + yPos2, 6, 7);
								graphics.drawImage(uiImages[6], xPos2 - (6 * u),0 + yPos2,anchor);
								xPos2 += 5;
							}
						}
					}
					graphics.setClip(0, 0, 128, 128);
				} else {
					int xPos2 = 16;
					int yPos2 = 23;
					String aString = "wap.pixel soft.example";
					for (int t = 0; t < aString.length(); t++) {
						char c = aString.charAt(t);
						for (int u = 0; u < charset.length; u++) {
							if (c == charset[u]) {
								graphics.setClip(xPos2, 0 + yPos2, 6, 7);
								graphics.drawImage(uiImages[6], xPos2 - (6 * u),0 + yPos2,anchor);
								xPos2 += 5;
							}
						}
					}
					graphics.setClip(0, 0, 128, 128);
					graphics.setColor(255,255,255);
					graphics.drawLine(62, 26, 65, 26);
				}
				graphics.drawImage(uiImages[2], 40, menuCursorY,anchor);
                graphics.drawImage(uiImages[14], 4, 120,anchor);

				// play the menu sound
				if (soundOn & !menuSoundPlayed) {
					// Plays once per menu visit; startGame clears menuSoundPlayed.
					playMusic(true);
					menuSoundPlayed = true;
				}

				// if we are in menu mode the class thread should not run i.e
				// stop it
				running = false;
			}

			if (showLoading) {
				int x1 = 44;
				int y1 = 60;
				graphics.setColor(108,166,209);
				graphics.fillRect(0,0,128,128);
				String aString = "loading...";
				
				for (int t = 0; t < aString.length(); t++) {
					char c = aString.charAt(t);
					for (int u = 0; u < charset.length; u++) {
						if (c == charset[u]) {
							graphics.setClip(x1, 0 + y1, 6, 7);
							graphics.drawImage(uiImages[6], x1 - (6 * u),0 + y1,anchor);
							x1 += 5;
						}
					}
				}
				graphics.setClip(0, 0, 128, 128);
				// Stops the menu tune before control leaves this canvas.
				if (soundOn) {
					playMusic(false);
				}

			}
			if (showNameEntry) {
				int xPos = 0;
				int yPos = 0;
				int x1 = 14;
				int y1 = 26;
				int x;
				int nHoriBox2 = 17;
				int nVertBox2 = 17;
				int xPos2 = 12;
				int yPos2 = 18;
				int x4 = 14;
				String[] textString4 = { "great score !", "please submit your","name to the hall", "of eternal fame",
						" ", " ", "awarded :" };
				// write the text in which we give congratulations to the
				// player - note it is slightly different if the player
				// won the game
				String[] textString5 = { "congratulations!", "you have won",
						"this game", " ", " ", " ", "awarded :" };

				graphics.drawImage(uiImages[0], xPos, yPos,anchor);
				for (int i = 0; i < nHoriBox2; ++i) {
					x = xPos2 + (6 * i);
					for (int j = 0; j < nVertBox2; ++j) {
						graphics.drawImage(uiImages[1], x, yPos2 + (6 * j),anchor);
					}
				}
				graphics.drawRect(xPos2 - 1, yPos2 - 1, (nHoriBox2 * 6) + 1,(nVertBox2 * 6) + 1);
				if (!won) {
					for (int w = 0; w < textString4.length; w++) {
										for (int t = 0; t < textString4[w].length();
												t++) {
											char c = textString4[w].charAt(t);
											for (int u = 0; u < charset.length; u++) {
												if (c == charset[u]) {
													graphics.setClip(x1, 0 + y1, 6, 7);
													graphics.drawImage(uiImages[6], x1
															- (6 * u), 0 + y1,anchor);
													x1 += 5;
												}
											}
											graphics.setClip(0, 0, 128, 128);
										}
										y1 += 10;
										x1 = 14;
					}
				} else {
					for (int v = 0; v < textString5.length; v++) {
										for (int t = 0; t < textString5[v].length();
												t++) {
											char c = textString5[v].charAt(t);
											for (int u = 0; u < charset.length; u++) {
												if (c == charset[u]) {
													graphics.setClip(x1, 0 + y1, 6, 7);
													graphics.drawImage(uiImages[6], x1
															- (6 * u), 0 + y1,anchor);
													x1 += 5;
												}
											}
											graphics.setClip(0, 0, 128, 128);
										}
										y1 += 10;
										x1 = 14;
					}
				}
                                graphics.setClip(0, 0, 128, 128);
                    
				// show the current players name
				for (int x2 = 0; x2 < enteredName.length(); x2++) {
					char c = enteredName.charAt(x2);
					for (int y2 = 0; y2 < charset.length; y2++) {
						if (c == charset[y2]) {
							graphics.setClip(x4, 102, 6, 7);
							graphics.drawImage(uiImages[6], x4 - (6 * y2),102,anchor);
							x4 += 5;
						}
					}

				}
				graphics.setClip(0, 0, 128, 128);
				graphics.drawImage(uiImages[10], 14,66,anchor);
				int xPosx=14;
				int yPosy=69;
				// bonus, items, supplies and points are drawn with the digit glyphs in charset. A
				// minus sign is not in charset and would be skipped.
				String tempString3 = "" + bonus;
									for (int t = 0; t < tempString3.length(); t++) {
										char c = tempString3.charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												// Bonus digits start 14 px right of xPosx, at 28, to
												// the right of the label image drawn at 14.
												graphics.setClip(xPosx+14, yPosy, 6,7);
												graphics.drawImage(uiImages[6], (xPosx+14)
														- (6 * u), yPosy,anchor);
												xPosx+=5;
											}
										}
				 }
				graphics.setClip(0, 0, 128, 128);
				graphics.drawImage(uiImages[11], 55,68,anchor);
				int xPosx2=65;
				int yPosy2=69;
				String tempString4 = "" + items;
									for (int t = 0; t < tempString4.length(); t++) {
										char c = tempString4.charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(xPosx2, yPosy2, 6,7);
												graphics.drawImage(uiImages[6], (xPosx2)
														- (6 * u), yPosy2,anchor);
												xPosx2+=5;
											}
										}
				 }
				graphics.setClip(0, 0, 128, 128);
				graphics.drawImage(uiImages[12], 90,66,anchor);
				int xPosx3=102;
				int yPosy3=69;
				String tempString5 = "" + supplies;
									for (int t = 0; t < tempString5.length(); t++) {
										char c = tempString5.charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(xPosx3, yPosy3, 6,7);
												graphics.drawImage(uiImages[6], (xPosx3)
														- (6 * u), yPosy3,anchor);
												xPosx3+=5;
											}
										}
				 }
				graphics.setClip(0, 0, 128, 128);
				int xPos7=61;
				int yPos7=86;
				String tempString6 = "" + points;
									for (int t = 0; t < tempString6.length(); t++) {
										char c = tempString6.charAt(t);
										for (int u = 0; u < charset.length; u++) {
											if (c == charset[u]) {
												graphics.setClip(xPos7, yPos7, 6,7);
												graphics.drawImage(uiImages[6], xPos7
														- (6 * u), yPos7,anchor);
												xPos7+=5;
											}
										}
				 }
				graphics.setClip(0, 0, 128, 128);
                // blink flips on every paint, so at frameDelay 100 the entry cursor shows on every
                // other frame.
                if (blink) {
                     graphics.drawImage(uiImages[7], letterX,100,anchor);
                     blink=false;
                } else blink=true;
                // display ok button
				graphics.drawImage(uiImages[9], 4,121,anchor);
				graphics.drawImage(uiImages[8], 98,121,anchor);

			}
		}
        // do a feeble attempt at memory cleanup
        Runtime.getRuntime().gc();
	}
	/**
	 * This method is used to start or stop the menu music
	 */
	private void playMusic(boolean menuSynth) {
		// Cerco di avviare il suono
		try {
			if (menuSynth) {
                // if the menu music was requested
                InputStream input = this.getClass().getResourceAsStream("/st/braza.ott");
                // The tune must fit in 1000 bytes, and one read call may return fewer bytes than
                // the file holds.
                byte[] temp = new byte[1000];
                input.read(temp, 0, temp.length);
                input.close();
                sound = new Sound(temp, Sound.FORMAT_TONE);
                sound.init(temp, Sound.FORMAT_TONE);
                temp=null;
				// Plays the tune once. Any failure is swallowed and the game stays silent.
				sound.play(1);
			} else if (sound != null) {
				// stop the playing sound
				sound.stop();
			}
		} catch (Exception e) {
			// Can't play sound...sorry!
		}
	}

	/**
	 * This method is called whenever a player enters a new highscore.
	 */
	private void addScore(String playerName, int score) {
		// update the highscore list on the fly
		// temp arrays to hold the highscores
		String[] tempsn = new String[10];
		// The new entry always goes to the top and the others move down one, dropping the tenth.
		// The list is not ordered by score.
		int[] tempscores = new int[10];
                String tail="";
                
		// recreate the highscore names and scores array
		for (int ii = 0; ii < 9; ii++) {
			tempsn[ii] = scoreNames[ii];
			tempscores[ii] = scores[ii];
		}
        
        // Seven spaces is the untouched name from the entry screen.
        if (playerName.equals("       ")) {
        	playerName="someone";
        }

                // The dots pad name plus score to 19 characters: the tail has 19 - totalLen dots
                // for totalLen 3 to 11. "bob" with 150 gives 6, so 13 dots. Totals outside 3..11
                // get no dots.
                int totalLen=(""+score).length()+playerName.trim().length();
               
        // pad the name with dots depending on the total length
        switch (totalLen) {
        	case 3:
            	tail="................";
            	break;
        	case 4:
            	tail="...............";
            	break;
        	case 5:
            	tail="..............";
            	break;
        	case 6:
            	tail=".............";
            	break;
        	case 7:
            	tail="............";
            	break;
        	case 8:
            	tail="...........";
            	break;
        	case 9:
            	tail="..........";
            	break;
        	case 10:
            	tail=".........";
            	break;
        	case 11:
            	tail="........";
            	break;
            default:
                	
        }
        // trim drops only leading and trailing spaces; blank slots inside the name stay.
        String tempString=""+playerName.trim()+tail;
        
		scoreNames[0] = tempString;
		scores[0] = score;

    	for (int iii = 1; iii < 10; iii++) {
			scoreNames[iii] = tempsn[iii - 1];
			scores[iii] = tempscores[iii - 1];
		}
		// Save scores
		saveScores(scoreNames, scores);
	}

	/**
	 * This method is called in order to update the players name
	 */
	private void updateName(boolean threeLetters) {
		// advance or reset the letter index
		int maxLetterWCursor;
		
        // Keys 7 and 9 carry four letters, so they pass false and cycle letterIndex through 0..3.
        // The other letter keys cycle through 0..2.
        if (threeLetters) maxLetterWCursor=2; else maxLetterWCursor=3;
		
		// letterIndex is advanced after the letter has been written, so it names the letter the
		// next press of the same key will write. With key 2 that gives a, b, c, then a again.
		if (letterIndex == maxLetterWCursor) {
			letterIndex = 0;
		} else {
			letterIndex += 1;
		}
		// and create the entered name string
		enteredName = "" + nameChars[0] + nameChars[1] + nameChars[2]
				+ nameChars[3] + nameChars[4] + nameChars[5] + nameChars[6];
	}

	/**
	 * This method loads up the options
	 */

	public void loadOptions() {
		// First attempt to open or create thhe record store
		try {
			optionsStore = RecordStore.openRecordStore(boolStoreName, true);
		} catch (Exception e) {
		}

		// and read in the boolean values stored in the form of bytes
		try {
			byte[] temp = new byte[50];
			ByteArrayInputStream bais = new ByteArrayInputStream(temp);
			DataInputStream dis = new DataInputStream(bais);

			// Record 1 holds vibra and record 2 holds sound, one boolean byte each, in the order
			// saveOptions writes them. A missing store or record keeps the current values.
			for (int i = 1; i <= optionsStore.getNumRecords(); i++) {
				optionsStore.getRecord(i, temp, 0);
				boolean temp2 = dis.readBoolean();
				switch (i) {
				case 1:
					if (temp2) {
						vibraOn = true;
					} else
						vibraOn = false;
					break;
				case 2:
					if (temp2) {
						soundOn = true;
					} else
						soundOn = false;
					break;
				}
				// reset input stream
				bais.reset();
			}
			bais.close();
			dis.close();
		} catch (Exception e) {
		}
		// Attempt to close the record store...if we cannot...
		try {
			optionsStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	
	
	/**
	 * This method loads up the highscores
	 */
	public void loadScores() {
		int recordsNum = 0;
		// First attempt to open or create the record store
		try {
			scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
		        } catch (Exception e) {
		}
		// then check the number of records - if there are none create new
		// scores and scorenames
		try {
			recordsNum = scoreStore.getNumRecords();
		               } catch (Exception e) {
		}
		// An empty store is seeded with ten default entries of 150 so the list always has ten
		// rows.
		if (recordsNum == 0) {
			int[] defScores = { 150, 150, 150, 150, 150, 150, 150, 150, 150,
					150 };
			String tem1 = "someone.........";
			// saveScores recreates and closes the store, so it is closed first and opened again
			// for the read below.
			try {
				scoreStore.closeRecordStore();
			} catch (Exception e) {
			}
			saveScores(new String[] { tem1, tem1, tem1, tem1, tem1, tem1,
					tem1, tem1, tem1, tem1 }, defScores);
			try {
				scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
			} catch (Exception e) {
			}
		}
		// Read in the scores
		try {
			// Create needed instances
			byte[] temp = new byte[50];
			// One 50-byte buffer is reused for every record, and reset() rewinds the stream to its
			// start. A record must fit in it: a 2-byte length, the name bytes and a 4-byte int. A
			// longer record throws and ends the read, leaving the later slots unchanged.
			ByteArrayInputStream bais = new ByteArrayInputStream(temp);
			DataInputStream dis = new DataInputStream(bais);
			// Loop through the records
			for (int i = 1; i <= scoreStore.getNumRecords(); i++) {
				scoreStore.getRecord(i, temp, 0);
				// Read into local strings and integers
				String temp1 = dis.readUTF();
				int temp2 = dis.readInt();
				// Add the values to the corresponding members
				scoreNames[i - 1] = temp1;
				scores[i - 1] = temp2;
				// reset input stream
				bais.reset();
			}
			// Close needed resources
			bais.close();
			dis.close();
		               } catch (Exception e) {
		}
		// Attempt to close the record store...if we cannot...
		try {
			scoreStore.closeRecordStore();
		                } catch (Exception e) {
		}
	}
	/**
	 * Corpo del thread
	 */
	public void run() {
            // The thread serves whichever mode is active when it starts: the intro repaint loop,
            // the preloading delay, the loading hand-over, or the name-entry repaint loop.
            if (showIntro) {
                    // intro sequence mode
                    try{
                            while ( running ) {
                                    repaint();
                                    thread.sleep(frameDelay);
                            }
                    }catch (Exception exc){}
              } 
            else {
                if (preloading) 
                {
			try{
			    thread.sleep(frameDelay);
		               }catch (Exception exc){}
		       // After the delay the menu replaces the background-only screen.
		       preloading=false;
    		       showMenu=true;
    		       repaint();
    		       try {
			    // An older thread waits here for the newest one, which would wait forever on itself.
			    if (thread != Thread.currentThread()) thread.join();
    		       } catch (Exception ex) { }
    		       thread = null;
                       System.gc();
                       // Its work done, a preloading thread ends; loading starts a thread of its own.
                       return;
                }
            
                // The pause lets the loading screen paint before releaseAll drops the images and
                // hands control to owner.
                if (showLoading) {
			try
			{thread.sleep(frameDelay);}
			catch (Exception exc){}
    		 showLoading=false;
		 releaseAll();
		 // Cede il campo la thread	 
                }
                if (showNameEntry) {
    		// show the new highscore screen
    	    	try{
    	    		// Repaints every frameDelay until a menu paint clears running.
    	    		while ( running )
    	    	        {
    	    			repaint();
    	    			thread.sleep(frameDelay);
    	     	        }
    		}catch (Exception exc){}
                }
            }
    }

	/**
	 * This method is called when a game has to be started
	 */
	private void startGame() {
		// starting blocks a second start from repeated key presses. It is never cleared in this
		// class.
		if (!starting) {
			starting = true;
			showLoading = true;
			showMenu = false;
			showAbout = false;
			showHelp = false;
			showScores = false;
			showNameEntry = false;
			// lastScore is the top entry, which is the latest one added by addScore. releaseAll
			// passes it to owner.
			lastScore = scores[0];
			// default menu sound played flag
			menuSoundPlayed = false;
			frameDelay=100;
			repaint();
				// start the loading thread
				thread = new Thread(this);
				thread.start();
		}

	}
	/**
	 * This method is used to save the sound options
	 */
	public void saveOptions(boolean[] options1) {
		// Attempt to delete any previous options
		try {
			// Deleting first makes record ids restart at 1, so they match the cases in
			// loadOptions.
			RecordStore.deleteRecordStore(boolStoreName);
		} catch (Exception e) {
		}
		// create (or open) a recordstore
		try {
			optionsStore = RecordStore.openRecordStore(boolStoreName, true);
		          } catch (Exception e) {
		}

		// Then start adding the option values
		try {
			// Create output streams
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Loop through until all option values are added
			for (int p = 0; p < options1.length; p++) {
				dos.writeBoolean(options1[p]);
				dos.flush();
				byte[] bArray = baos.toByteArray();
				optionsStore.addRecord(bArray, 0, bArray.length);
				// The reset keeps each record to its own bytes, without those of earlier values.
				baos.reset();
			}
			// close streams
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		// if for some reason we cannot close record store...forget it
		try {
			optionsStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
	/**
	 * This method is used to save the highscores in the record store
	 */
	public void saveScores(String[] tempStrings, int[] tempIntegers) {
		// Attempt to delete any previous High scores
		try {
			// Recreating the store keeps each record id equal to the entry's position plus one,
			// which loadScores relies on.
			RecordStore.deleteRecordStore(scoreStoreName);
		} catch (Exception e) {
		}
		// Then recreate the record store
		try {
			scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
		} catch (Exception e) {
		}
		// Then start adding names and scores
		try {
			// Create output streams
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Loop through until all valid highscores are added
			for (int p = 0; p < tempStrings.length; p++) {
				// Save as UTF-8 so they can hold any chars
				dos.writeUTF(tempStrings[p]);
				// This is the layout loadScores reads back: the UTF name followed by a 4-byte int.
				dos.writeInt(tempIntegers[p]);
				dos.flush();
				byte[] bArray = baos.toByteArray();
				scoreStore.addRecord(bArray, 0, bArray.length);
				baos.reset();
			}
			// close streams
			baos.close();
			dos.close();
			// if for some reason we cannot close record store...forget it
		} catch (Exception e) {
		}
		// Attempt to close the record store...if we cannot...
		try {
			scoreStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
