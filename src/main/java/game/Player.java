package game;

/**
 * One moving figure on a lane. y is its position along the lane: it falls while flipped and rises
 * otherwise, and reset returns it to startX.
 */
public class Player {
    private BirdCanvas world;
    private boolean startFlipped;
    public int startX;
    private int startFrame;
    public int y;
    public int frame;
    public int state;
    public int speed = 1;
    private int frameTicks = 2;
    private boolean hitting = false;
    private int stateTicks = 0;
    public int substate = 0;
    private boolean ducking = false;
    private boolean boosting = false;
    private boolean recovering = false;
    public boolean armed = false;
    private int lane;
    public int direction;
    public int spriteIndex;
    private boolean flipped;
    public boolean dead = false;
    public boolean moving = false;
    public boolean finished = false;
    private int initialState;

    /**
     * spawnY is kept as startX and becomes y on reset. Speed is forced to 3 whatever the field
     * initializer says.
     */
    public Player(BirdCanvas engine, boolean isFlipped, int spawnY, int frameIndex, int spawnState, int spawnLane) {
        this.world = engine;
        this.initialState = spawnState;
        this.startX = spawnY;
        this.startFrame = frameIndex;
        this.startFlipped = isFlipped;
        this.flipped = isFlipped;
        this.lane = spawnLane;
        this.speed = 3;
    }

    /**
     * Counts toward both extraScore and distanceStep and clears both dart flags. The frame jumps
     * by 8 before the fall that update plays out.
     */
    public void hit() {
        this.dead = true;
        this.world.dartLeftActive = false;
        this.world.dartRightActive = false;
        BirdCanvas birdCanvas = this.world;
        ++birdCanvas.extraScore;
        BirdCanvas birdCanvas2 = this.world;
        ++birdCanvas2.distanceStep;
        this.moving = false;
        if (this.flipped) {
            this.direction = this.y + 16;
            this.spriteIndex = this.frame;
            this.finished = true;
            this.frame += 8;
            this.state = 3;
        } else {
            this.frame += 8;
            this.state = 7;
        }
    }

    public void update() {
        // Walk, hit and boost timers run only while moving is set and the figure is not dead.
        if (this.moving & !this.dead) {
            if ((!this.ducking & !this.boosting)) {
                this.speed = 3;
            }
            // advance the walk cycle every second tick
            --this.frameTicks;
            if (this.frameTicks == 0) {
                if (this.flipped) {
                    // Flipped walk cycle is 2, 0, 2, 1 and back to 2, with substate 0 to 3.
                    // Boosting sets substate to 100, which matches no branch, so the cycle holds
                    // until the boost resets it to 0.
                    if ((this.state == 2 & this.substate == 0)) {
                        this.state = 0;
                        ++this.substate;
                    } else if ((this.state == 0 & this.substate == 1)) {
                        this.state = 2;
                        ++this.substate;
                    } else if ((this.state == 2 & this.substate == 2)) {
                        this.state = 1;
                        ++this.substate;
                    } else if ((this.state == 1 & this.substate == 3)) {
                        this.state = 2;
                        this.substate = 0;
                    }
                }
                if (!this.flipped) {
                    // Unflipped cycle is the same pattern over states 6, 4, 6, 5.
                    if ((this.state == 6 & this.substate == 0)) {
                        this.state = 4;
                        ++this.substate;
                    } else if ((this.state == 4 & this.substate == 1)) {
                        this.state = 6;
                        ++this.substate;
                    } else if ((this.state == 6 & this.substate == 2)) {
                        this.state = 5;
                        ++this.substate;
                    } else if ((this.state == 5 & this.substate == 3)) {
                        this.state = 6;
                        this.substate = 0;
                    }
                }
                this.frameTicks = 2;
            }
            // A hit lasts 5 ticks at speed 4 on frame 29, then returns to walking on frame 37 at
            // speed 3. stateTicks is shared with boosting, which cannot start while hitting.
            if (this.hitting) {
                ++this.stateTicks;
                if (this.stateTicks == 5) {
                    if (this.flipped) {
                        this.state = 2;
                        this.frame = 37;
                        this.substate = 0;
                    } else {
                        this.state = 6;
                        this.frame = 37;
                        this.substate = 0;
                    }
                    this.speed = 3;
                    this.hitting = false;
                    this.stateTicks = 0;
                } else {
                    if (this.flipped) {
                        this.state = 0;
                        this.frame = 29;
                    } else {
                        this.state = 4;
                        this.frame = 29;
                    }
                    this.speed = 4;
                }
            }
            if (this.boosting) {
                // Flipped boost runs 4 ticks in state 2, 6 in state 10, and 6 in state 12, which
                // fires the left dart at y - 10. Ten recovery ticks follow before boosting clears.
                if (this.flipped) {
                    if ((this.state == 2 & !this.recovering)) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 10;
                            this.frame = 38;
                            this.stateTicks = 0;
                        }
                    }
                    if (this.state == 10) {
                        ++this.stateTicks;
                        if (this.stateTicks == 6) {
                            this.state = 12;
                            this.frame = 38;
                            this.world.dartLeftActive = true;
                            this.world.dartX = this.y - 10;
                            this.world.dartFrame = 2;
                            this.stateTicks = 0;
                        }
                    }
                    if (this.state == 12) {
                        ++this.stateTicks;
                        if (this.stateTicks == 6) {
                            this.state = 2;
                            this.frame = 37;
                            this.stateTicks = 0;
                            this.recovering = true;
                        }
                    }
                    if ((this.state == 2 & this.recovering)) {
                        ++this.stateTicks;
                        if (this.stateTicks == 10) {
                            this.substate = 0;
                            this.recovering = false;
                            this.stateTicks = 0;
                            this.boosting = false;
                        }
                    }
                } else {
                    // Unflipped boost runs 4 ticks in each of states 6, 11 and 13, then 10
                    // recovery ticks. y moves +5 while in state 13 and is moved back after.
                    if ((this.state == 6 & !this.recovering)) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 11;
                            this.frame = 38;
                            this.stateTicks = 0;
                        }
                    }
                    if (this.state == 11) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 13;
                            this.frame = 38;
                            this.y += 5;
                            this.world.dartX = this.y + 12;
                            this.world.dartFrame = 1;
                            this.stateTicks = 0;
                            this.world.dartRightActive = true;
                        }
                    }
                    if (this.state == 13) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 6;
                            this.frame = 37;
                            this.y -= 5;
                            this.stateTicks = 0;
                            this.recovering = true;
                        }
                    }
                    if ((this.state == 6 & this.recovering)) {
                        ++this.stateTicks;
                        if (this.stateTicks == 10) {
                            this.substate = 0;
                            this.recovering = false;
                            this.stateTicks = 0;
                            this.boosting = false;
                        }
                    }
                }
            }
        }
        // Keeps a dead figure pinned to its death state so no other transition takes hold.
        if (this.dead) {
            if (this.flipped) {
                this.state = 3;
            } else {
                this.state = 7;
            }
        }
        // When distanceLeft is 20 after a crash, unflipped figures turn round and walk flipped.
        if (this.world.distanceLeft == 20 && this.world.crashed && !this.flipped) {
            this.state = 2;
            this.substate = 0;
            this.flipped = true;
            this.speed = 3;
        }
        if (!this.dead) {
            // bounds of the two ground segments and of the bird
            int groundY = this.world.groundX1 + 2;
            int ground1Y = this.world.groundX1 + 160;
            int ground2Y = this.world.groundX2 + 2;
            int ground2RightY = this.world.groundX2 + 160;
            int birdLeftX = this.world.birdX + 2;
            // The bird's hit span widens from 14 to 25 units while either hold flag is set.
            int birdRightX = !(this.world.holdRight | this.world.holdLeft) ? this.world.birdX + 16 : this.world.birdX + 27;
            if (this.flipped) {
                // Ducking shows state 9 for 4 ticks, then state 8 on frame 58.
                if ((this.ducking & this.state == 9)) {
                    ++this.stateTicks;
                    if (this.stateTicks == 4) {
                        this.state = 8;
                        this.frame = 58;
                        this.stateTicks = 0;
                    }
                }
                int boxBotY = this.world.attackX + 60;
                int boxTopY = this.world.attackX + 25;
                if (!this.hitting && !this.ducking && !this.boosting) {
                    // Ducking starts only inside the band from attackX + 25 to attackX + 60, below
                    // 128, with attackActive set. It ends once y drops under the band top, and walking
                    // resumes with moving set.
                    if (this.y > boxTopY && this.y < boxBotY && this.y < 128 && this.world.attackActive) {
                        this.ducking = true;
                        this.moving = false;
                        this.state = 9;
                        this.frame = 44;
                    }
                } else if (this.y < boxTopY) {
                    this.speed = 3;
                    this.state = 2;
                    this.substate = 0;
                    this.frame = 37;
                    this.ducking = false;
                    this.moving = true;
                }
                // Overlapping the bird while birdY < 58 needs jumpRequested set and walkLeft clear.
                // That case hands this lane to hitEnemyId and scores 5 only while distanceStep <
                // 4. Any other case calls crash.
                if ((this.y > birdLeftX && this.y < birdRightX && this.world.birdY < 58)) {
                    if (!(this.world.walkLeft | !this.world.jumpRequested)) {
                        if (this.world.distanceStep < 4) {
                            this.world.score += 5;
                        }
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.y;
                        this.world.hitY = 54;
                        this.hitting = false;
                    } else {
                        this.world.crash();
                    }
                }
                if (!this.ducking) {
                    boolean hitCar = false;
                    int headY = this.world.attackX + 45;
                    // Contact is the point attackX + 45 within 10 units ahead of y, or an active
                    // pop within 18 units.
                    if (((headY > this.y && headY < this.y + 10 && this.y < 128 && this.y > 0) | (this.world.projectileActive && this.world.projectileX > this.y && this.world.projectileX < this.y + 18))) {
                        hitCar = true;
                    }
                    if (hitCar) {
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.y;
                        this.world.hitY = this.frame - 5;
                    }
                }
                // A hit starts when y lies in either space between the two ground segments. Each
                // segment covers its X + 2 to X + 160.
                if ((!this.hitting && !this.ducking && !this.boosting && ((this.y < groundY && this.y > ground2RightY) | (this.y < ground2Y && this.y > ground1Y)))) {
                    this.hitting = true;
                }
                // A boost needs y < 100 and uses up armed.
                if ((!this.boosting && this.y < 100 && this.armed && (!this.hitting & !this.ducking) && !this.world.crashed && (!this.world.dartLeftActive & !this.world.dartRightActive))) {
                    this.boosting = true;
                    this.armed = false;
                    this.state = 2;
                    this.speed = 2;
                    this.substate = 100;
                    this.stateTicks = 0;
                }
                // After a crash, a hitting figure loses 3 extra units each tick.
                if ((this.hitting & this.world.crashed)) {
                    this.y -= 3;
                }
                // While ducking or boosting, movement follows the world's moving and facingLeft flags
                // instead of its own walk.
                if ((this.ducking | this.boosting) & this.world.moving) {
                    if (this.world.facingLeft) {
                        this.y += this.speed;
                    } else {
                        this.y -= this.speed;
                    }
                }
                if ((!this.ducking & !this.boosting)) {
                    this.y -= this.speed;
                }
                // Leaving past -20 respawns the figure. The unflipped side respawns past 150.
                if (this.y < -20) {
                    this.reset();
                }
            } else {
                if ((!this.hitting & !this.boosting & !this.ducking)) {
                    // The gap test uses y + 17, not y. On a hit the figure also jumps 6 units
                    // forward.
                    int chassisY = this.y + 17;
                    if ((chassisY < groundY & chassisY > ground2RightY) | (chassisY < ground2Y & chassisY > ground1Y)) {
                        this.hitting = true;
                        this.speed = 4;
                        this.y += 6;
                    }
                }
                boolean hitCar = false;
                int headY = this.world.attackX + 49;
                int headX = this.world.attackX;
                // hitCar is set whenever attackX > 0. A figure between attackX and attackX + 49 then
                // turns round, unless it is ducking.
                if (headX > 0) {
                    hitCar = true;
                }
                if ((!this.ducking & hitCar)) {
                    if ((this.y > headX & this.y < headY)) {
                        this.flipped = true;
                        this.state = 2;
                        this.substate = 0;
                    }
                }
                // Same bird test as the flipped side, using y + 16 and walkRight. A crash here
                // also turns the figure round at speed 4.
                if (((this.y + 16 > birdLeftX & this.y + 16 < birdRightX & this.world.birdY < 58))) {
                    if (!(this.world.walkRight | !this.world.jumpRequested)) {
                        if (this.world.distanceStep < 4) {
                            this.world.score += 5;
                        }
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.y;
                        this.world.hitY = 54;
                        this.hitting = false;
                    } else {
                        this.world.crash();
                        this.flipped = true;
                        this.state = 2;
                        this.substate = 0;
                        this.speed = 4;
                    }
                }
                // The unflipped side can boost only once y > 8.
                if ((!this.boosting & this.y > 8 & this.armed & !this.hitting & !this.ducking & !this.world.crashed & (!this.world.dartLeftActive & !this.world.dartRightActive))) {
                    this.boosting = true;
                    this.armed = false;
                    this.state = 6;
                    this.speed = 2;
                    this.substate = 100;
                    this.stateTicks = 0;
                }
                if ((this.ducking | this.boosting) & this.world.moving) {
                    if (this.world.facingLeft) {
                        this.y += this.speed;
                    } else {
                        this.y -= this.speed;
                    }
                }
                if (!this.ducking) {
                    boolean hitCar2 = false;
                    int headY2 = this.world.attackX + 45;
                    if ((headY2 > this.y & headY2 < this.y + 10 & this.y < 128 & this.y > 0 | this.world.projectileActive & (this.world.projectileX > this.y & this.world.projectileX < this.y + 18))) {
                        hitCar2 = true;
                    }
                    if (hitCar2) {
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.y;
                        this.world.hitY = this.frame - 5;
                    }
                }
                if ((!this.ducking & !this.boosting)) {
                    this.y += this.speed;
                }
                if (this.y > 150) {
                    this.reset();
                }
            }
        } else {
            // falling off screen after death
            this.y += 3;
            // The frame rises by 3 per tick until it reaches 128. For example, walking frame 37
            // becomes 45 at death and needs 28 ticks, reaching 129, before reset.
            if (this.frame < 128) {
                this.frame += 3;
                this.direction += 4;
                ++this.spriteIndex;
                this.finished = true;
            } else {
                this.reset();
            }
        }
    }

    /**
     * Restores every spawn value and frees the busy flag of lanes 1 to 4. Any other lane value
     * frees nothing.
     */
    public void reset() {
        this.frame = this.startFrame;
        this.y = this.startX;
        this.state = this.initialState;
        this.moving = false;
        this.dead = false;
        this.ducking = false;
        this.substate = 0;
        this.finished = false;
        this.direction = this.startX;
        this.spriteIndex = this.startFrame;
        this.flipped = this.startFlipped;
        this.frameTicks = 2;
        this.boosting = false;
        this.recovering = false;
        this.stateTicks = 0;
        this.recovering = false;
        this.armed = false;
        switch (this.lane) {
            case 1: {
                this.world.rightNearActive = false;
                break;
            }
            case 2: {
                this.world.leftNearActive = false;
                break;
            }
            case 3: {
                this.world.rightFarActive = false;
                break;
            }
            case 4: {
                this.world.leftFarActive = false;
                break;
            }
        }
    }
}
