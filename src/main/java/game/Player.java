package game;

/**
 * One moving figure on a lane. x is its place across the screen: it walks left while flipped and
 * right otherwise, and reset returns it to startX.
 */
public class Player {
    private BirdCanvas world;
    private boolean startFlipped;
    public int startX;
    private int startY;
    public int x;
    public int y;
    public int state;
    public int speed = 1;
    private int frameTicks = 2;
    private boolean jumping = false;
    private int stateTicks = 0;
    public int substate = 0;
    private boolean ducking = false;
    private boolean firing = false;
    private boolean recovering = false;
    public boolean armed = false;
    private int lane;
    public int bulletX;
    public int bulletY;
    private boolean flipped;
    public boolean dead = false;
    public boolean moving = false;
    public boolean finished = false;
    private int initialState;

    /**
     * spawnX is kept as startX and becomes x on reset. Speed is forced to 3 whatever the field
     * initializer says.
     */
    public Player(BirdCanvas engine, boolean isFlipped, int spawnX, int spawnY, int spawnState, int spawnLane) {
        this.world = engine;
        this.initialState = spawnState;
        this.startX = spawnX;
        this.startY = spawnY;
        this.startFlipped = isFlipped;
        this.flipped = isFlipped;
        this.lane = spawnLane;
        this.speed = 3;
    }

    /**
     * Counts toward both extraScore and distanceStep and clears both dart flags. y jumps by 8
     * before the fall that update plays out.
     */
    public void hit() {
        this.dead = true;
        this.world.dartLeftActive = false;
        this.world.dartRightActive = false;
        ++this.world.extraScore;
        ++this.world.distanceStep;
        this.moving = false;
        if (this.flipped) {
            this.bulletX = this.x + 16;
            this.bulletY = this.y;
            this.finished = true;
            this.y += 8;
            this.state = 3;
        } else {
            this.y += 8;
            this.state = 7;
        }
    }

    public void update() {
        // Walk, jump and firing timers run only while moving is set and the figure is not dead.
        if (this.moving & !this.dead) {
            if (!this.ducking & !this.firing) {
                this.speed = 3;
            }
            // advance the walk cycle every second tick
            --this.frameTicks;
            if (this.frameTicks == 0) {
                if (this.flipped) {
                    // Flipped walk cycle is 2, 0, 2, 1 and back to 2, with substate 0 to 3.
                    // Firing sets substate to 100, which matches no branch, so the cycle holds
                    // until the firing run resets it to 0.
                    if (this.state == 2 & this.substate == 0) {
                        this.state = 0;
                        ++this.substate;
                    } else if (this.state == 0 & this.substate == 1) {
                        this.state = 2;
                        ++this.substate;
                    } else if (this.state == 2 & this.substate == 2) {
                        this.state = 1;
                        ++this.substate;
                    } else if (this.state == 1 & this.substate == 3) {
                        this.state = 2;
                        this.substate = 0;
                    }
                }
                if (!this.flipped) {
                    // Unflipped cycle is the same pattern over states 6, 4, 6, 5.
                    if (this.state == 6 & this.substate == 0) {
                        this.state = 4;
                        ++this.substate;
                    } else if (this.state == 4 & this.substate == 1) {
                        this.state = 6;
                        ++this.substate;
                    } else if (this.state == 6 & this.substate == 2) {
                        this.state = 5;
                        ++this.substate;
                    } else if (this.state == 5 & this.substate == 3) {
                        this.state = 6;
                        this.substate = 0;
                    }
                }
                this.frameTicks = 2;
            }
            // A jump lasts 5 ticks at speed 4 at y 29, then returns to walking at y 37 at
            // speed 3. stateTicks is shared with firing, which cannot start while jumping.
            if (this.jumping) {
                ++this.stateTicks;
                if (this.stateTicks == 5) {
                    if (this.flipped) {
                        this.state = 2;
                        this.y = 37;
                        this.substate = 0;
                    } else {
                        this.state = 6;
                        this.y = 37;
                        this.substate = 0;
                    }
                    this.speed = 3;
                    this.jumping = false;
                    this.stateTicks = 0;
                } else {
                    if (this.flipped) {
                        this.state = 0;
                        this.y = 29;
                    } else {
                        this.state = 4;
                        this.y = 29;
                    }
                    this.speed = 4;
                }
            }
            if (this.firing) {
                // Flipped firing runs 4 ticks in state 2, 6 in state 10, and 6 in state 12, which
                // fires the left dart at x - 10. Ten recovery ticks follow before firing clears.
                if (this.flipped) {
                    if (this.state == 2 & !this.recovering) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 10;
                            this.y = 38;
                            this.stateTicks = 0;
                        }
                    }
                    if (this.state == 10) {
                        ++this.stateTicks;
                        if (this.stateTicks == 6) {
                            this.state = 12;
                            this.y = 38;
                            this.world.dartLeftActive = true;
                            this.world.dartX = this.x - 10;
                            this.world.dartFrame = 2;
                            this.stateTicks = 0;
                        }
                    }
                    if (this.state == 12) {
                        ++this.stateTicks;
                        if (this.stateTicks == 6) {
                            this.state = 2;
                            this.y = 37;
                            this.stateTicks = 0;
                            this.recovering = true;
                        }
                    }
                    if (this.state == 2 & this.recovering) {
                        ++this.stateTicks;
                        if (this.stateTicks == 10) {
                            this.substate = 0;
                            this.recovering = false;
                            this.stateTicks = 0;
                            this.firing = false;
                        }
                    }
                } else {
                    // Unflipped firing runs 4 ticks in each of states 6, 11 and 13, then 10
                    // recovery ticks. x moves +5 while in state 13 and is moved back after.
                    if (this.state == 6 & !this.recovering) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 11;
                            this.y = 38;
                            this.stateTicks = 0;
                        }
                    }
                    if (this.state == 11) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 13;
                            this.y = 38;
                            this.x += 5;
                            this.world.dartX = this.x + 12;
                            this.world.dartFrame = 1;
                            this.stateTicks = 0;
                            this.world.dartRightActive = true;
                        }
                    }
                    if (this.state == 13) {
                        ++this.stateTicks;
                        if (this.stateTicks == 4) {
                            this.state = 6;
                            this.y = 37;
                            this.x -= 5;
                            this.stateTicks = 0;
                            this.recovering = true;
                        }
                    }
                    if (this.state == 6 & this.recovering) {
                        ++this.stateTicks;
                        if (this.stateTicks == 10) {
                            this.substate = 0;
                            this.recovering = false;
                            this.stateTicks = 0;
                            this.firing = false;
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
            int ground1Start = this.world.groundX1 + 2;
            int ground1End = this.world.groundX1 + 160;
            int ground2Start = this.world.groundX2 + 2;
            int ground2End = this.world.groundX2 + 160;
            int birdLeftX = this.world.birdX + 2;
            // The bird's hit span widens from 14 to 25 units while either hold flag is set.
            int birdRightX = !(this.world.holdRight | this.world.holdLeft) ? this.world.birdX + 16 : this.world.birdX + 27;
            if (this.flipped) {
                // Ducking shows state 9 for 4 ticks, then state 8 at y 58.
                if (this.ducking & this.state == 9) {
                    ++this.stateTicks;
                    if (this.stateTicks == 4) {
                        this.state = 8;
                        this.y = 58;
                        this.stateTicks = 0;
                    }
                }
                int bandEnd = this.world.attackX + 60;
                int bandStart = this.world.attackX + 25;
                if (!this.jumping && !this.ducking && !this.firing) {
                    // Ducking starts only inside the band from attackX + 25 to attackX + 60, below
                    // 128, with attackActive set. It ends once x drops under the band start, and walking
                    // resumes with moving set.
                    if (this.x > bandStart && this.x < bandEnd && this.x < 128 && this.world.attackActive) {
                        this.ducking = true;
                        this.moving = false;
                        this.state = 9;
                        this.y = 44;
                    }
                } else if (this.x < bandStart) {
                    this.speed = 3;
                    this.state = 2;
                    this.substate = 0;
                    this.y = 37;
                    this.ducking = false;
                    this.moving = true;
                }
                // Overlapping the bird while birdY < 58 needs jumpRequested set and walkLeft clear.
                // That case hands this lane to hitEnemyId and scores 5 only while distanceStep <
                // 4. Any other case calls crash.
                if (this.x > birdLeftX && this.x < birdRightX && this.world.birdY < 58) {
                    if (!(this.world.walkLeft | !this.world.jumpRequested)) {
                        if (this.world.distanceStep < 4) {
                            this.world.score += 5;
                        }
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.x;
                        this.world.hitY = 54;
                        this.jumping = false;
                    } else {
                        this.world.crash();
                    }
                }
                if (!this.ducking) {
                    boolean struck = false;
                    int attackHitX = this.world.attackX + 45;
                    // Contact is the point attackX + 45 within 10 units ahead of x, or an active
                    // pop within 18 units.
                    if ((attackHitX > this.x && attackHitX < this.x + 10 && this.x < 128 && this.x > 0) | (this.world.projectileActive && this.world.projectileX > this.x && this.world.projectileX < this.x + 18)) {
                        struck = true;
                    }
                    if (struck) {
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.x;
                        this.world.hitY = this.y - 5;
                    }
                }
                // A jump starts when x lies in either space between the two ground segments. Each
                // segment covers its X + 2 to X + 160.
                if (!this.jumping && !this.ducking && !this.firing && ((this.x < ground1Start && this.x > ground2End) | (this.x < ground2Start && this.x > ground1End))) {
                    this.jumping = true;
                }
                // Firing needs x < 100 and uses up armed.
                if (!this.firing && this.x < 100 && this.armed && (!this.jumping & !this.ducking) && !this.world.crashed && (!this.world.dartLeftActive & !this.world.dartRightActive)) {
                    this.firing = true;
                    this.armed = false;
                    this.state = 2;
                    this.speed = 2;
                    this.substate = 100;
                    this.stateTicks = 0;
                }
                // After a crash, a jumping figure loses 3 extra units each tick.
                if (this.jumping & this.world.crashed) {
                    this.x -= 3;
                }
                // While ducking or firing, movement follows the world's moving and facingLeft flags
                // instead of its own walk.
                if ((this.ducking | this.firing) & this.world.moving) {
                    if (this.world.facingLeft) {
                        this.x += this.speed;
                    } else {
                        this.x -= this.speed;
                    }
                }
                if (!this.ducking & !this.firing) {
                    this.x -= this.speed;
                }
                // Leaving past -20 respawns the figure. The unflipped side respawns past 150.
                if (this.x < -20) {
                    this.reset();
                }
            } else {
                if (!this.jumping & !this.firing & !this.ducking) {
                    // The gap test uses x + 17, not x. On a jump the figure also moves 6 units
                    // forward.
                    int frontX = this.x + 17;
                    if ((frontX < ground1Start & frontX > ground2End) | (frontX < ground2Start & frontX > ground1End)) {
                        this.jumping = true;
                        this.speed = 4;
                        this.x += 6;
                    }
                }
                boolean sweeping = false;
                int sweepEnd = this.world.attackX + 49;
                int sweepStart = this.world.attackX;
                // sweeping is set whenever attackX > 0. A figure between attackX and attackX + 49 then
                // turns round, unless it is ducking.
                if (sweepStart > 0) {
                    sweeping = true;
                }
                if (!this.ducking & sweeping) {
                    if (this.x > sweepStart & this.x < sweepEnd) {
                        this.flipped = true;
                        this.state = 2;
                        this.substate = 0;
                    }
                }
                // Same bird test as the flipped side, using x + 16 and walkRight. A crash here
                // also turns the figure round at speed 4.
                if (this.x + 16 > birdLeftX & this.x + 16 < birdRightX & this.world.birdY < 58) {
                    if (!(this.world.walkRight | !this.world.jumpRequested)) {
                        if (this.world.distanceStep < 4) {
                            this.world.score += 5;
                        }
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.x;
                        this.world.hitY = 54;
                        this.jumping = false;
                    } else {
                        this.world.crash();
                        this.flipped = true;
                        this.state = 2;
                        this.substate = 0;
                        this.speed = 4;
                    }
                }
                // The unflipped side can fire only once x > 8.
                if (!this.firing & this.x > 8 & this.armed & !this.jumping & !this.ducking & !this.world.crashed & (!this.world.dartLeftActive & !this.world.dartRightActive)) {
                    this.firing = true;
                    this.armed = false;
                    this.state = 6;
                    this.speed = 2;
                    this.substate = 100;
                    this.stateTicks = 0;
                }
                if ((this.ducking | this.firing) & this.world.moving) {
                    if (this.world.facingLeft) {
                        this.x += this.speed;
                    } else {
                        this.x -= this.speed;
                    }
                }
                if (!this.ducking) {
                    boolean struck = false;
                    int attackHitX = this.world.attackX + 45;
                    if (attackHitX > this.x & attackHitX < this.x + 10 & this.x < 128 & this.x > 0 | this.world.projectileActive & (this.world.projectileX > this.x & this.world.projectileX < this.x + 18)) {
                        struck = true;
                    }
                    if (struck) {
                        this.world.hitEnemyId = this.lane;
                        this.world.hitX = this.x;
                        this.world.hitY = this.y - 5;
                    }
                }
                if (!this.ducking & !this.firing) {
                    this.x += this.speed;
                }
                if (this.x > 150) {
                    this.reset();
                }
            }
        } else {
            // falling off screen after death
            this.x += 3;
            // y rises by 3 per tick until it reaches 128. For example, a walking y of 37 becomes 45
            // at death and needs 28 ticks, reaching 129, before reset.
            if (this.y < 128) {
                this.y += 3;
                this.bulletX += 4;
                ++this.bulletY;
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
        this.y = this.startY;
        this.x = this.startX;
        this.state = this.initialState;
        this.moving = false;
        this.dead = false;
        this.ducking = false;
        this.substate = 0;
        this.finished = false;
        this.bulletX = this.startX;
        this.bulletY = this.startY;
        this.flipped = this.startFlipped;
        this.frameTicks = 2;
        this.firing = false;
        this.recovering = false;
        this.stateTicks = 0;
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
