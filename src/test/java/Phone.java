import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts SportsMIDlet in MicroEmulator's headless emulator (one MIDlet for each test JVM) and
 * drives its canvas: keys go to the canvas as the emulator would send them, and the game's own
 * thread ticks and paints. Frames are shortened to 2 ms while a test waits.
 */
final class Phone {

    /**
     * Set once per JVM; later start calls return it.
     */
    static SportsCanvas canvas = null;

    /** Starts the MIDlet, answers the sound question with no and waits for the canvas. */
    static SportsCanvas start() {
        if (canvas == null) {
            // A 240 x 320 screen, the size the tests' tap coordinates assume.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "SportsMIDlet" });
            until("the sound question", new Check() {
                public boolean ok() {
                    return SportsMIDlet.instance != null && current() instanceof AudioState;
                }
            });
            ((AudioState) current()).keyPressed(-7);
            until("the canvas", new Check() {
                public boolean ok() {
                    return current() instanceof SportsCanvas;
                }
            });
            canvas = (SportsCanvas) current();
        }
        return canvas;
    }

    /** Goes through the intro, skipping it with the left soft key, to the main menu. */
    static SportsCanvas toMenu() {
        start();
        until("the intro's dialogue", new Check() {
            public boolean ok() {
                // State 4 of scene 1 is the intro's dialogue, which -6 skips.
                return canvas.sceneId == 1 && get(scene(), "state") == 4;
            }
        });
        press(-6);
        until("the title picture", new Check() {
            public boolean ok() {
                return get(scene(), "state") == 5;
            }
        });
        press(53);
        untilMenu();
        return canvas;
    }

    /** Waits for the main menu with its board shown. */
    static void untilMenu() {
        untilState(2, 0);
        until("the menu board", new Check() {
            public boolean ok() {
                return get(scene(), "menuVisible", Boolean.class).booleanValue();
            }
        });
    }

    /** From the main menu: 自由比赛, then the event of the given mode (see playMode). */
    static SportsCanvas toEvent(int mode) {
        press(-4);
        press(53);
        return playMode(mode);
    }

    /**
     * From the mode list: the cursor to the given mode (MenuScreen's modeNames order), the slot
     * machine spun once, and the event loaded to its play (state 1).
     */
    static SportsCanvas playMode(int mode) {
        untilState(2, 1);
        byte[] order = get(scene(), "modeOrder", byte[].class);
        // Bounded by the list length, so a mode not in the list fails instead of looping.
        for (int i = 0; order[get(scene(), "modeCursor")] != mode; i++) {
            if (i == order.length) {
                throw new AssertionError("mode " + mode + " is not in the mode list");
            }
            press(-4);
        }
        press(53);
        spin();
        press(53);
        untilState(mode + 3, 1);
        return canvas;
    }

    /**
     * Leaves a record board with the given key once the results are recorded and the board has
     * slid in (a key sent before its first paint would be taken while it still slides).
     */
    static void leaveBoard(int key) {
        until("the board's first frames", () -> !canvas.resultDone && canvas.animTick >= 2);
        press(key);
    }

    /** In the slot machine: spins the reels once and waits until they stand. */
    static void spin() {
        untilState(2, 2);
        press(53);
        until("the reels to stop", new Check() {
            public boolean ok() {
                // spinsLeft 0 means the reels stand.
                return get(scene(), "spinsLeft") == 0;
            }
        });
    }

    /** The scene the canvas runs now. */
    static Object scene() {
        return get(canvas, "currentScene", Object.class);
    }

    static int get(Object owner, String field) {
        return ((Number) get(owner, field, Number.class)).intValue();
    }

    static <T> T get(Object owner, String field, Class<T> type) {
        // Looked up from the runtime class upwards, so superclass fields are found too.
        return type.cast(get(owner, owner.getClass(), field));
    }

    static void set(Object owner, String field, int value) {
        try {
            // Unlike get, only the owner's own class is searched.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.setInt(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field's value, also a static one (owner null), looked up from the class upwards. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, Class<?> from, String field) {
        for (Class<?> c = from; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + field);
    }

    /** Waits until the canvas runs the given scene in the given state. */
    static void untilState(final int sceneId, final int state) {
        until("scene " + sceneId + " state " + state, new Check() {
            public boolean ok() {
                // Also waits out any moment when currentScene is the canvas itself.
                return canvas.sceneId == sceneId && scene() != canvas && get(scene(), "state") == state;
            }
        });
    }

    static Object current() {
        return Display.getDisplay(SportsMIDlet.instance).getCurrent();
    }

    interface Check {
        boolean ok();
    }

    /** Waits, frames shortened, until the check holds; fails after 30 s. */
    static void until(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (canvas != null) {
                // Set on every pass, so a slower delay a test set (60 ms) gives way to 2 ms while
                // waiting.
                canvas.frameDelayMs = 2;
            }
            pause(1);
        }
    }

    /** Lets the game run for about n frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frameDelayMs = 2;
            // At 2 ms frames, each pause is about one frame.
            pause(2);
        }
    }

    /** Presses a key once the canvas takes keys, and waits until a frame has read it. */
    static void press(final int key) {
        until("keys to be taken (" + canvas.sceneId + ")", new Check() {
            public boolean ok() {
                // Sends the key only when the canvas takes keys and no earlier key is still
                // pending.
                return canvas.atEnd && canvas.keyCode == 0;
            }
        });
        canvas.keyPressed(key);
        until("key " + key + " to be read", new Check() {
            public boolean ok() {
                // keyCode back at 0 means a frame has read the key.
                return canvas.keyCode == 0;
            }
        });
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
