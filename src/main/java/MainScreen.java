/*
 * Drives the game's front end as one state machine keyed by the byte field state. It covers a
 * start-up chain of images and a language list, the main, play and options menus, paged help and
 * version text, two score tables with keypad name entry, a level list, and confirmation prompts.
 * update reads this frame's key presses, runs the branch for the current state and moves on with
 * changeState or setState. paint draws the same state from the shared GameState statics, so both
 * must agree on every state code. Texts, operator settings read from application properties and
 * the two six-entry score tables all live in GameState and are written out through GameState.save.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainScreen extends GameScene {
	/**
	 * Set in initialize from the Publish-Demo property; when true, several menu actions open the
	 * demo prompt of state 43 instead, and the score tables are reset at start-up.
	 */
	public static boolean isDemo = false;
	
	/**
	 * Scratch buffer shared by every drawing routine here; each use clears it with setLength(0)
	 * first, so no text carries over from one draw call to the next.
	 */
	private StringBuffer textBuffer = new StringBuffer(12);
	/**
	 * Level titles read from language group "/l 1", indexed by level number in the level list.
	 */
	public static StringBuffer[] levelNames;
	private String appVersion = "";
	
	/**
	 * Number of text lines below the visible window on the help and version screens. paint
	 * computes it and update uses it as the lower scroll bound, so it stays 0 until those screens
	 * have been painted once.
	 */
	private int scrollLimit;
	/**
	 * Vertical scroll of that text in pixels, moved in whole font lines.
	 */
	private int scrollOffset = 0;
	/**
	 * Frame countdown and current step interval for holding up or down in the level list; the
	 * interval shrinks by one per step, from 8 down to 2.
	 */
	private int repeatTimer;
	private int repeatDelay;
	
	/**
	 * State entered once a prompt or the operator screen is confirmed; in state 42 the codes -2,
	 * 125 and 126 select special actions instead.
	 */
	private byte pendingState;
	public byte state = 0;
	/**
	 * State before the last changeState; the space key in state 23 and the default space handler
	 * return to it.
	 */
	private byte previousState = 0;
	
	/**
	 * Main-menu cursor index of the operator entry; 50 can never match while the menu has five
	 * items, so the entry does nothing until the operator shift sets it to 3.
	 */
	private static byte operatorItem = 50;
	/**
	 * Cursor indices that open state 22 and state 25; the operator shift moves them to 4 and 5 so
	 * the operator entry fits in at 3.
	 */
	private static byte settingsItem = 3;
	private static byte helpItem = 4;
	
	/**
	 * Reference screen size the layout numbers below are written for; scaleLayout divides them by
	 * the rounded ratio to the real screen.
	 */
	private int designWidth = 1760;
	private int designHeight = 2080;
	private int panelWidth = 300;
	private int panelHeight = 380;
	private int[] sizeLimits = { 1200, 300 };
	/**
	 * Guards scaleLayout so the integer division of the layout runs at most once per instance.
	 */
	private boolean scaled = false;
	
	/**
	 * Pixels the prompt text is lifted above three sevenths of the screen height in drawPromptBar.
	 */
	private int textOffset = 5;
	/**
	 * One row per menu state 0-3: top y, bottom y, a horizontal size, item count and the first
	 * optionTexts index of its labels. Items are spread evenly from top to bottom, and the row for
	 * state 0 is changed by the operator shift.
	 */
	private int[][] menuLayout = { { 700, 1600, 200, 5, 2 }, { 700, 1000, 200, 2, 0 }, { 700, 1000, 200, 2, 9 }, { 700, 1600, 200, 5, 0 } };
	
	/**
	 * Only the middle entry is read here: the gap from an item's graphic down to its label.
	 */
	private int[] menuSpacing = { 22, 6, 14 };
	/**
	 * Shown by the language list in this order; the list index becomes GameState.language.
	 */
	private String[] languageNames = { "english", "fran\u00e7ais", "deutsch", "italiano", "espa\u00f1ol" };
	
	/**
	 * Score category shown on the table screens, switched between 0 and 1 in state 20.
	 */
	private int optionIndex = 0;
	
	/**
	 * Selected row of the current list; changeState resets it to 0.
	 */
	private int cursor = 0;
	
	public static boolean ready  = false;
	
	/**
	 * Set by changeState so the next update returns early, and the key that caused the change is
	 * not also handled by the new state.
	 */
	private boolean stateChanged = false;
	/**
	 * Left soft-key label of the language list, one row per language, indexed by the cursor.
	 */
	private String[][] selectLabels = { { "select" }, { "s\u00e9lect." }, { "w\u00e4hlen" }, { "seleziona" }, { "seleccionar" } };
	
	/**
	 * When set, the next update calls refresh once before it handles input.
	 */
	private boolean pendingRefresh;
	
	/**
	 * Time the exit screen (-2) started; update quits two seconds later.
	 */
	private long exitStartTime;
	
	/**
	 * When true, initialize creates an offscreen image and also checks the demo property value,
	 * and paint skips the loading bar.
	 */
	public static boolean imageMode;
	
	/**
	 * Page 0-4 of the help text in state 22, changed with left and right.
	 */
	private int helpPage;
	/**
	 * For each help page, the first index into helpTexts and how many entries follow; paint
	 * interleaves extra entries between them.
	 */
	public int[][] helpRanges = { { 0, 15 }, { 33, 7 }, { 15, 15 }, { 40, 3 }, { 43, 1 } };
	
	/**
	 * Name typed in state 23, one byte per character and 0 for an empty slot; the eight slots
	 * match the eight underscores drawn.
	 */
	private byte[] nameBuffer = new byte[8];
	/**
	 * Toggled every eight frames to blink the underscore under the current slot.
	 */
	private boolean blinkOn;
	/**
	 * When non-zero, drawn at the cursor slot in place of the stored letter.
	 */
	private char pendingChar;
	
	// name entry: the buffer, the slot last typed and the frame of the last key
	private byte[] nameSlots;
	private int cursorIndex;
	private long cursorTime;
	/**
	 * Frames during which pressing the same key again cycles its letter instead of moving on to
	 * the next slot.
	 */
	private int cursorStep = 10;
	private int tapKey;
	private int tapCount;
	/**
	 * Letters for each keypad key: entry k-1 belongs to key k, and entry 9 (space, then 0) serves
	 * key 0.
	 */
	private String[] keyLetters = { "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " 0" };
	
	// the pause screen is up until a key is pressed
	private boolean pauseShown;
	
	public MainScreen() {
	}
	
	public final void initialize() {
		// Scale of the loading bar: paint shows loadProgress*100/loadTotal while 0 < loadProgress
		// < loadTotal.
		GameState.loadTotal = 5;
		GameState.loadProgress = 0;
		
		String demoProperty;
		// A missing Publish-Demo property makes this a demo build; in image mode the value must
		// also equal a fixed string.
		if((demoProperty = GameState.app.getAppProperty("Publish-Demo")) == null) {
			isDemo = true;
		}
		
		// A missing background image is tolerated; paint then draws no backdrop.
		try {
			loadImage("/bgf.png");
		} catch(Exception e) {
		}
		
		GameState.prepareScreen();
		// Without image mode the splash is drawn straight to the game screen; with it, an
		// offscreen image of the screen size is created and stored in GameState.
		if(!imageMode) {
			showSplashImage();
		} else {
			GameState.offscreen = Image.createImage(GameState.screenWidth, GameState.screenHeight);
			GameState.offscreenGraphics = GameState.offscreen.getGraphics();
			
			if(demoProperty == null) {
				isDemo = true;
			} else if(demoProperty.compareTo("11111111EE") != 0) {
				isDemo = true;
			}
		}
		
		// reload the operator logo
		if(GameState.operatorLoaded && GameState.operatorEnabled && GameState.operatorMode != 3) {
			// If the logo fails to load or comes back null, the operator entry is switched off and
			// the menu keeps its normal items.
			try {
				GameState.logoImage = Image.createImage("/" + GameState.logoPath);
			} catch(Exception e) {
				GameState.operatorEnabled = false;
			}
			
			if(GameState.logoImage == null) {
				GameState.operatorEnabled = false;
			}
			System.out.println("gmgfalsed");
		}
		
		GameState.gameThread.refresh();
		GameState.gameThread.refresh();
		// Loads the menu item graphics; applyLimits and all menu drawing read item sizes from it,
		// so this load must come before them.
		try {
			GameState.menu = new CspMenu("/menu.csp", true);
		} catch(Exception e) {
		}
		GameState.gameThread.refresh();
		GameState.gameThread.refresh();
		GameState.gameThread.refresh();
		// Scaling has to come before applyLimits, because the operator shift subtracts an item
		// height in screen pixels from the already scaled top.
		if(!scaled) {
			scaleLayout();
		}
		applyLimits();
		
		// Demo builds start from fresh default score tables every time.
		if(isDemo) {
			resetScores();
		}
	}
	
	/**
	 * Drops the splash image and the menu graphics, then runs the collector twice with a yield in
	 * between.
	 */
	public final void releaseResources() {
		GameState.splashImage = null;
		GameState.menu.release();
		GameState.menu = null;
		System.gc();
		Thread.yield();
		System.gc();
	}
	
	/**
	 * Repeats the operator shift of loadOperatorProperties for this instance once operator
	 * settings have been read. The entry takes cursor 3, the two items after it move down, the
	 * main menu grows to six items and its top moves up by one item height. Example: a scaled top
	 * of 70 with a 20-pixel item becomes 50.
	 */
	public final void applyLimits() {
		if(GameState.operatorLoaded && GameState.operatorEnabled && GameState.operatorMode != 3) {
			if(GameState.operatorEnabled) {
				operatorItem = 3;
				settingsItem = 4;
				helpItem = 5;
				menuLayout[0][3] = 6;
				menuLayout[0][0] -= GameState.menu.getItemHeight(0);
			}
		}
		// the defaults only fill a table that nothing was saved into
		if(GameState.rankNames[0][0].length() == 0) {
			loadDefaultScores();
		}
	}
	
	/**
	 * Stores the language, then loads every text group for it; the number after each path picks
	 * the section read by loadStrings. versionText becomes the first "/a 1" line, a space and the
	 * MIDlet-Version property.
	 */
	private void setLanguage(int lang) {
		GameState.language = (byte)lang;
		Strings.load();
		LanguageLoader.load("/lang", null, lang);
		
		GameState.menuTexts = loadStrings("/m", 2);
		GameState.labelTexts = loadStrings("/m", 3);
		loadStrings("/m", 4);
		levelNames = loadStrings("/l", 1);
		GameState.optionTexts = loadStrings("/m", 1);
		GameState.helpTexts = loadStrings("/h", 1);
		
		appVersion = GameState.app.getAppProperty("MIDlet-Version");
		GameState.versionText = loadStrings("/a", 1)[0];
		GameState.versionText.append(" ");
		GameState.versionText.append(appVersion);
	}
	
	// read one group of texts of the picked language
	private StringBuffer[] loadStrings(String name, int group) {
		// Sections are keyed by path and group joined with one space, such as "/m 2". Each line
		// becomes its own StringBuffer so callers can edit it in place, as loadOperatorProperties
		// does with labelTexts[9].
		Vector lines = (Vector)LanguageLoader.sections.get(name + " " + group);
		StringBuffer[] strings = new StringBuffer[lines.size()];
		for(int i = 0; i < strings.length; i++) {
			strings[i] = new StringBuffer((String)lines.elementAt(i));
		}
		return strings;
	}
	
	/**
	 * Every image load goes through the single splashImage slot and replaces what was there; paint
	 * draws that slot as the backdrop.
	 */
	private void loadImage(String path) throws IOException {
		GameState.splashImage = Image.createImage(path);
	}
	
	// clear the screen and draw the splash image in its centre
	private void showSplashImage() {
		// Covers the whole game screen, not just the screenX/screenY area that paint uses.
		Graphics g = GameState.gameScreen.graphics;
		g.setColor(0);
		g.fillRect(0, 0, GameState.gameScreen.getWidth(), GameState.gameScreen.getHeight());
		if(GameState.splashImage != null) {
			g.drawImage(GameState.splashImage, GameState.gameScreen.getWidth() / 2, GameState.gameScreen.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * Draws a centred 6-pixel bar two thirds of the screen wide, filled in proportion to percent.
	 * Example: a 176-pixel screen gives a 117-pixel bar, and 60 percent fills 117*60/100 = 70
	 * pixels.
	 */
	private void drawLoading(Graphics g, int percent) {
		int barWidth = GameState.screenWidth * 2 / 3;
		int x = GameState.screenX + (GameState.screenWidth - barWidth) / 2;
		int y = GameState.screenY + GameState.screenHeight / 2;
		g.setColor(0);
		g.fillRect(GameState.screenX, GameState.screenY, GameState.screenWidth, GameState.screenHeight);
		g.setColor(GameState.textColor);
		g.drawRect(x, y, barWidth, 6);
		g.fillRect(x, y, barWidth * percent / 100, 6);
	}
	
	// decode \\uXXXX escapes to unicode characters
	private String decodeUnicode(String text) {
		int counter = 0;
		int strLen = text.length();
		StringBuffer decoded = new StringBuffer();
		
		while(counter < strLen) {
			
			char c = text.charAt(counter);
			
			// check for a complete \\uXXXX escape
			if(c == '\\' && counter + 6 <= strLen && text.charAt(counter + 1) == 'u') {
				String hex = text.substring(counter + 2, counter + 6);
				char uniCode = (char)(Integer.parseInt(hex, 16));
				decoded.append(uniCode);
				counter = counter + 6;
				continue;
			}
			
			// A backslash not followed by u, or an escape cut short at the end of the text, is
			// copied unchanged.
			decoded.append(c);
			counter++;
		}
		
		return decoded.toString();
	}
	
	/**
	 * Reads the operator settings from application properties for the chosen language. Each text
	 * has a per-language key with a -gn fallback. A missing mode, URL, menu text or message turns
	 * the operator entry off, and demo builds always turn it off. Mode 3 skips the prompt, URL and
	 * menu text and handles only the logo.
	 */
	private void loadOperatorProperties() {
		// OPERATOR MODE
		GameState.operatorMode = 0;
		GameState.operatorEnabled = true;
		String temp;
		// Integer.parseInt throws on a non-numeric value; the language screen calls this inside a
		// try, so the rest of the method is then skipped.
		if((temp = GameState.app.getAppProperty("Operator-Mode")) != null) {
			GameState.operatorMode = Integer.parseInt(temp.trim());
		} else {
			GameState.operatorEnabled = false;
		}
		
		// check for mode validity
		if(GameState.operatorMode == 0) {
			GameState.operatorEnabled = false;
		}
		
		// demo text
		GameState.promptText = new StringBuffer();
		GameState.demoText = new StringBuffer();
		
		GameState.promptText.append(Strings.get(76));
		
		if(GameState.language == 0) {
			if((temp = GameState.app.getAppProperty("Publish-DemoText-en")) != null) {
				GameState.demoText.append(temp);
			}
		} else if(GameState.language == 1) {
			if((temp = GameState.app.getAppProperty("Publish-DemoText-fr")) != null) {
				GameState.demoText.append(temp);
			}
		} else if(GameState.language == 2) {
			if((temp = GameState.app.getAppProperty("Publish-DemoText-de")) != null) {
				GameState.demoText.append(temp);
			}
		} else if(GameState.language == 3) {
			if((temp = GameState.app.getAppProperty("Publish-DemoText-it")) != null) {
				GameState.demoText.append(temp);
			}
		} else if(GameState.language == 4) {
			if((temp = GameState.app.getAppProperty("Publish-DemoText-es")) != null) {
				GameState.demoText.append(temp);
			}
		}
		
		// With no localized demo text the generic one is used, and failing that a fixed English
		// line.
		if(GameState.demoText == null || GameState.demoText.length() == 0) {
			if((temp = GameState.app.getAppProperty("Publish-DemoText-gn")) != null) {
				GameState.demoText.append(temp);
			} else {
				GameState.demoText.append("Buy Full Version?");
			}
		}
		
		
		if(GameState.operatorMode != 3) {
			// check current language
			GameState.labelTexts[9].setLength(0);
			if(GameState.language == 0) {
				if((temp = GameState.app.getAppProperty("Operator-Prompt-en")) != null) {
					GameState.labelTexts[9].append(decodeUnicode(temp.trim()));
				} else {
					GameState.promptMissing = true;
				}
			} else if(GameState.language == 1) {
				if((temp = GameState.app.getAppProperty("Operator-Prompt-fr")) != null) {
					GameState.labelTexts[9].append(decodeUnicode(temp.trim()));
				} else {
					GameState.promptMissing = true;
				}
			} else if(GameState.language == 2) {
				if((temp = GameState.app.getAppProperty("Operator-Prompt-de")) != null) {
					GameState.labelTexts[9].append(decodeUnicode(temp.trim()));
				} else {
					GameState.promptMissing = true;
				}
			} else if(GameState.language == 3) {
				if((temp = GameState.app.getAppProperty("Operator-Prompt-it")) != null) {
					GameState.labelTexts[9].append(decodeUnicode(temp.trim()));
				} else {
					GameState.promptMissing = true;
				}
			} else if(GameState.language == 4) {
				if((temp = GameState.app.getAppProperty("Operator-Prompt-es")) != null) {
					GameState.labelTexts[9].append(decodeUnicode(temp.trim()));
				} else {
					GameState.promptMissing = true;
				}
			}
			
			// fall back to the generic prompt if the localized one is missing
			if(GameState.promptMissing) {
				// promptMissing stays true only if neither the localized nor the generic prompt
				// exists; update then opens the URL without asking first.
				GameState.promptMissing = false;
				if((temp = GameState.app.getAppProperty("Operator-Prompt-gn")) != null) {
					GameState.labelTexts[9].append(decodeUnicode(temp.trim()));
				} else {
					GameState.promptMissing = true;
				}
			}
			// OPERATOR URL
			if((temp = GameState.app.getAppProperty("Operator-URL")) != null) {
				GameState.operatorUrl = temp.trim();
			} else {
				GameState.operatorEnabled = false;
			}
			
			// OPERATOR MENU ITEM
			if(GameState.language == 0) {
				if((temp = GameState.app.getAppProperty("Operator-Menu-en")) != null) {
					GameState.operatorMenuText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 1) {
				if((temp = GameState.app.getAppProperty("Operator-Menu-fr")) != null) {
					GameState.operatorMenuText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 2) {
				if((temp = GameState.app.getAppProperty("Operator-Menu-de")) != null) {
					GameState.operatorMenuText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 3) {
				if((temp = GameState.app.getAppProperty("Operator-Menu-it")) != null) {
					GameState.operatorMenuText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 4) {
				if((temp = GameState.app.getAppProperty("Operator-Menu-es")) != null) {
					GameState.operatorMenuText = decodeUnicode(temp.trim());
				}
			}
			// Without any menu text the entry would have no label, so the operator entry is
			// disabled.
			if(GameState.operatorMenuText == null || GameState.operatorMenuText.length() == 0) {
				if((temp = GameState.app.getAppProperty("Operator-Menu-gn")) != null) {
					GameState.operatorMenuText = decodeUnicode(temp.trim());
				} else {
					GameState.operatorEnabled = false;
				}
			}
		}
		
		// OPERATOR LOGO
		if((temp = GameState.app.getAppProperty("Operator-Logo")) != null) {
			GameState.logoPath = decodeUnicode(temp.trim());
		}
		
		// The logo load runs even with no Operator-Logo key, and a failure is ignored; the checks
		// below decide what the operator screen shows instead.
		try {
			GameState.logoImage = Image.createImage("/" + GameState.logoPath);
		} catch(Exception e) {
		}
		
		// With no usable logo, the operator screen of state 127 shows the message text instead, so
		// a message is then required.
		if(GameState.logoPath == null || GameState.logoPath.length() == 0 || GameState.logoImage == null) {
			if(GameState.language == 0) {
				if((temp = GameState.app.getAppProperty("Operator-Message-en")) != null) {
					GameState.operatorMessageText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 1) {
				if((temp = GameState.app.getAppProperty("Operator-Message-fr")) != null) {
					GameState.operatorMessageText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 2) {
				if((temp = GameState.app.getAppProperty("Operator-Message-de")) != null) {
					GameState.operatorMessageText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 3) {
				if((temp = GameState.app.getAppProperty("Operator-Message-it")) != null) {
					GameState.operatorMessageText = decodeUnicode(temp.trim());
				}
			} else if(GameState.language == 4) {
				if((temp = GameState.app.getAppProperty("Operator-Message-es")) != null) {
					GameState.operatorMessageText = decodeUnicode(temp.trim());
				}
			}
			if(GameState.operatorMessageText == null || GameState.operatorMessageText.length() == 0) {
				if((temp = GameState.app.getAppProperty("Operator-Message-gn")) != null) {
					GameState.operatorMessageText = decodeUnicode(temp.trim());
				} else {
					GameState.operatorEnabled = false;
				}
			}
		}
		
		if(isDemo) {
			GameState.operatorMode = 0;
			GameState.operatorEnabled = false;
		}
		
		// Same shift as applyLimits; it reads the menu's item height, so GameState.menu must
		// already be loaded.
		if(GameState.operatorEnabled && GameState.operatorMode != 3) {
			operatorItem = 3;
			settingsItem = 4;
			helpItem = 5;
			menuLayout[0][3] = 6;
			menuLayout[0][0] -= GameState.menu.getItemHeight(0);
		}
		// Marks the settings as read, which lets applyLimits and initialize act on them later.
		GameState.operatorLoaded = true;
	}
	
	/**
	 * Operator screen of state 127: the logo centred on black, or else the message text wrapped to
	 * nine tenths of the width near the top.
	 */
	private void drawSplash(Graphics g) {
		g.setColor(0);
		g.fillRect(GameState.screenX, GameState.screenY, GameState.screenWidth, GameState.screenHeight);
		if(GameState.logoImage != null) {
			g.drawImage(GameState.logoImage, GameState.screenX + (GameState.screenWidth / 2), GameState.screenY + (GameState.screenHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
		} else {
			textBuffer.setLength(0);
			textBuffer.append(GameState.operatorMessageText);
			GameState.font.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + 10, GameState.screenWidth - GameState.screenWidth / 10, 0, true, true);
		}
	}
	
	/**
	 * Like changeState, but first records where the next confirmation should lead.
	 */
	public final void setState(byte state, byte pending) {
		pendingState = pending;
		changeState(state);
	}
	
	/**
	 * Tracked transitions go through here. It saves previousState, resets the cursor, flags the
	 * next update to be skipped and runs the entry action, which may change state again.
	 */
	public final void changeState(byte state) {
		previousState = this.state;
		this.state = state;
		cursor = 0;
		stateChanged = true;
		
		onStateEntered(this.state);
	}
	
	/**
	 * Entry actions for states that need one; the start-up ones draw and flush the screen
	 * themselves before sleeping.
	 */
	private void onStateEntered(int state) {
		switch(state) {
			// Start-up chain: two full-screen images shown for two seconds each, then the
			// background reloads and the music prompt (40) follows, behind the operator screen
			// (127) in mode 3.
			case -3: {
				System.gc();
				try {
					loadImage("/cm.png");
					
					GameState.gameScreen.graphics.setColor(0);
					GameState.gameScreen.graphics.fillRect(0, 0, GameState.gameScreen.getWidth(), GameState.gameScreen.getHeight());
					GameState.gameScreen.graphics.drawImage(GameState.splashImage, GameState.gameScreen.getWidth() / 2, GameState.gameScreen.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					GameState.gameScreen.flushGraphics();
					// Cleared right away so the image can be collected during the pause.
					GameState.splashImage = null;
					Thread.sleep(2000);
					System.gc();
					Thread.yield();
				} catch(Exception e) {
				}
				try {
					loadImage("/splash.png");
					
					GameState.gameScreen.graphics.setColor(0);
					GameState.gameScreen.graphics.fillRect(0, 0, GameState.gameScreen.getWidth(), GameState.gameScreen.getHeight());
					GameState.gameScreen.graphics.drawImage(GameState.splashImage, GameState.gameScreen.getWidth() / 2, GameState.gameScreen.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					GameState.gameScreen.flushGraphics();
					GameState.splashImage = null;
					System.gc();
					Thread.sleep(2000);
					System.gc();
					Thread.yield();
					loadImage("/bgf.png");
				} catch(Exception e) {
				}
				System.gc();
				if(GameState.operatorMode == 3) {
					// Mode 3 shows the operator screen first, and confirming it leads on to 40.
					setState((byte)127, (byte)40);
					return;
				}
				changeState((byte)40);
			}
				return;
				
			// Shows one image for a second, then opens the language list (3).
			case -1: {
				try {
					GameState.splashImage = Image.createImage("/ho.png");
				} catch(Exception e) {
				}
				showSplashImage();
				GameState.gameScreen.flushGraphics();
				try {
					Thread.sleep(1000);
				} catch(Exception e) {
				}
				cursor = 0;
				stateChanged = true;
				changeState((byte)3);
				System.gc();
				Thread.yield();
			}
				break;
				
			case 20: {
			}
				break;
				
			case 22: {
			}
				break;
				
			// If the last score does not reach the table, state becomes 0 directly with no entry
			// action; otherwise name entry starts with an empty name. Example: with 5000 as the
			// lowest entry, 5000 gets an entry and 4999 does not.
			case 23: {
				optionIndex = GameState.scoreCategory;
				if(!isHighScore(GameState.lastScore, GameState.scoreCategory)) {
					GameState.optionLocked = false;
					this.state = 0;
				} else {
					startNameEntry(nameBuffer, false);
				}
			}
				break;
				
			// When the operator entry is off, the operator screen is skipped straight to its
			// pending state.
			case 127: {
				if(!GameState.operatorEnabled) {
					changeState(pendingState);
				}
			}
				break;
		}
	}
	
	/**
	 * Saves before quitting so score and option changes are kept.
	 */
	private final void exitApp() {
		GameState.save();
		GameState.app.quit();
	}
	
	/**
	 * Runs once per frame: reads this frame's presses, handles the pause screen, the space key and
	 * cursor wrapping, then the branch of the current state. Only states 22 and 25 reach the
	 * scrolling code at the end.
	 */
	public final void update() {
		// restart the menu music when it has stopped
		if(GameState.musicPlayer.currentTrack == -1 && !pauseShown) {
			playMusic(0);
		}
		
		final boolean right = GameState.wasPressed(GameCanvas.RIGHT_PRESSED);
		final boolean left = GameState.wasPressed(GameCanvas.LEFT_PRESSED);
		final boolean up = GameState.wasPressed(GameCanvas.UP_PRESSED);
		final boolean down = GameState.wasPressed(GameCanvas.DOWN_PRESSED);
		// fire also accepts the key bit 65536, and space is the bit 131072; both go to wasPressed
		// as plain masks.
		boolean fire = (GameState.wasPressed(GameCanvas.FIRE_PRESSED) || GameState.wasPressed(65536));
		final boolean space = GameState.wasPressed(131072);
		
		// The frame right after a changeState is consumed here, after the presses have been read.
		if(stateChanged) {
			stateChanged = false;
			return;
		}
		if(pendingRefresh) {
			pendingRefresh = false;
			refresh();
		}
		// While the pause screen is up, any key or key code dismisses it. fire is cleared so the
		// dismissing key does not also select a menu item.
		if(pauseShown) {
			if(right || left || up || down || fire || space || GameState.gameScreen.keyCode != 0) {
				if(pauseShown) {
					pauseShown = false;
					playMusic(0);
					// clear constant key state
					GameState.gameScreen.keyHeld = false;
					GameState.gameScreen.fireHeld = false;
					fire = false;
				}
			}
			if(pauseShown) {
				return;
			}
		}
		
		// Space backs out of most states, either to the main menu with the cursor on the item that
		// led there or to previousState by default; the states listed first ignore it here.
		if(space) {
			switch(state) {
				case -2:
				case 3:
				case 40:
				case 43:
				case 127: {
				}
					break;
					
				// Space on the main menu asks to quit (42); demo builds chain the demo prompt (43)
				// after it.
				case 0: {
					if(isDemo) {
						setState((byte)42, (byte)43);
					} else {
						setState((byte)42, (byte)-2);
					}
				}
					break;
					
				case 1: {
					changeState((byte)0);
				}
					break;
					
				case 2: {
					changeState((byte)0);
					cursor = 1;
				}
					break;
					
				// While the score is locked on screen, space cannot leave the table.
				case 20: {
					if(!GameState.optionLocked) {
						changeState((byte)0);
						cursor = 2;
					}
				}
					break;
					
				case 22: {
					changeState((byte)0);
					cursor = settingsItem;
				}
					break;
					
				case 23: {
					GameState.optionLocked = false;
					changeState(previousState);
				}
					break;
					
				case 25: {
					changeState((byte)0);
					cursor = helpItem;
				}
					break;
					
				case 30: {
					changeState((byte)1);
					cursor = 1;
				}
					break;
					
				default: {
					changeState(previousState);
				}
			}
		}
		
		switch(state) {
			case 0:
			case 1:
			case 2: {
				// wrap the cursor around the menu
				if(up) {
					// Adding the item count before the modulo keeps the value positive. Example:
					// with five items, up from 0 gives (0+5-1)%5 = 4, and down from 4 gives 9%5 =
					// 0.
					cursor = (cursor + menuLayout[state][3] - 1) % menuLayout[state][3];
				}
				if(down) {
					cursor = (cursor + menuLayout[state][3] + 1) % menuLayout[state][3];
				}
			}
				break;
		}
		
		switch(state) {
			case -2: {
				// Waits two seconds of wall time on the exit screen before saving and quitting.
				if(exitStartTime < System.currentTimeMillis() - 2000) {
					exitApp();
					return;
				}
			}
				return;
				
			case 0: {
				if(fire) {
					// Item 0 opens the play menu (1) by direct assignment, which skips
					// onStateEntered and the one-frame skip of changeState.
					if(cursor == 0) {
						previousState = state;
						state = 1;
						cursor = 0;
						return;
					}
					
					if(cursor == 1) {
						changeState((byte)2);
						return;
					}
					
					// Item 2 opens the score tables, or the demo prompt in demo builds.
					if(cursor == 2) {
						if(!isDemo) {
							changeState((byte)20);
							return;
						} else {
							setState((byte)43, (byte)0);
							return;
						}
					}
					
					if(cursor == settingsItem) {
						scrollOffset = 0;
						changeState((byte)22);
						return;
					} else if(cursor == helpItem) {
						scrollOffset = 0;
						changeState((byte)25);
						return;
					} else if(cursor == operatorItem) {
						if(!isDemo) {
							if(GameState.operatorMode == 3) {
								setState((byte)127, (byte)0);
								return;
							}
							
							if(GameState.operatorMode == 1) {
								// no prompt text: open the URL directly
								if(GameState.promptMissing) {
									try {
										GameState.app.platformRequest(GameState.operatorUrl);
										exitApp();
										return;
									} catch(Exception e) {
										setState((byte)127, (byte)0);
										return;
									}
								} else {
									setState((byte)42, (byte)125);
									return;
								}
							}
							
							if(GameState.operatorMode == 2) {
								// no prompt text: open the URL directly
								if(GameState.promptMissing) {
									try {
										GameState.app.platformRequest(GameState.operatorUrl);
										refresh();
										return;
									} catch(Exception e) {
										setState((byte)127, (byte)0);
										return;
									}
								} else {
									setState((byte)42, (byte)126);
									return;
								}
							}
							return;
						} else {
							setState((byte)43, (byte)0);
							return;
						}
					}
				}
			}
				return;
				
			case 1: {
				if(fire) {
					// Item 1 opens the level list (30) with the cursor on maxMenuIndex, the last
					// entry the list allows; item 0 calls switchToLevel(0, 0).
					if(cursor == 1) {
						if(!isDemo) {
							state = 30;
							cursor = GameState.maxMenuIndex;
							return;
						}
						setState((byte)43, (byte)1);
						return;
					}
					if(cursor == 0) {
						GameState.gameThread.switchToLevel(0, 0);
						return;
					}
				}
			}
				return;
				
			case 2: {
				switch(cursor) {
					// Item 0 flips the music mode between 0 and 1 on fire, left or right, then
					// restarts the menu track under the new mode.
					case 0: {
						if(fire || left || right) {
							if(GameState.musicPlayer.mode == 0) {
								GameState.musicPlayer.setMode(1);
							} else {
								GameState.musicPlayer.setMode(0);
							}
							
							playMusic(0);
						}
					}
						break;
						
					case 1: {
						// Item 1 asks to reset the scores (41); demo builds show the demo prompt
						// instead.
						if(fire) {
							if(!isDemo) { 
								setState((byte)41, (byte)2);
							} else {
								setState((byte)43, (byte)2);
							}
						}
					}
						break;
				}
			}
				return;
				
			case 3: {
				// Moving the cursor here sets GameState.language at once, before the choice is
				// confirmed.
				if(up) {
					cursor = (cursor + menuLayout[state][3] - 1) % menuLayout[state][3];
					GameState.language = (byte)cursor;
				}
				if(down) {
					cursor = (cursor + menuLayout[state][3] + 1) % menuLayout[state][3];
					GameState.language = (byte)cursor;
				}
				// Confirming loads the texts and operator settings; an exception skips the rest of
				// that loading, but the start-up chain (-3) still runs.
				if(fire) {
					try {
						setLanguage(cursor);
						System.gc();
						loadOperatorProperties();
					} catch(Exception e) {
					}
					changeState((byte)-3);
					return;
				}
			}
				return;
				
			case 20: {
				// Left and right switch between the two categories with wrap-around, so -1 becomes
				// 1 and 2 becomes 0; while optionLocked the choice is fixed and fire returns to
				// the menu.
				if((left) && (!GameState.optionLocked)) {
					optionIndex -= 1;
				} else if((right) && (!GameState.optionLocked)) {
					optionIndex += 1;
				}
				
				if(optionIndex < 0) {
					optionIndex = 1;
				} else if(optionIndex > 1) {
					optionIndex = 0;
				}
				
				if(GameState.optionLocked) {
					if(fire) {
						GameState.optionLocked = false;
						changeState((byte)0);
						return;
					}
				}
			}
				return;
				
			case 22: {
				// break instead of return lets this state reach the scrolling code below the
				// switch; a page change resets the scroll.
				if(left && helpPage > 0) {
					helpPage--;
					scrollOffset = 0;
					break;
				}
				if(right && helpPage < 4) {
					helpPage++;
					scrollOffset = 0;
				}
			}
				break;
				
			case 23: {
				int digit;
				// number keys 1-9 enter characters
				if((digit = GameState.lastKey - Canvas.KEY_NUM0) > 0 && digit <= 9) {
					inputKey(digit);
					GameState.lastKey = 0;
					return;
				}
				// KEY_NUM0 (digit 0) and the digit values -6 and -13 type from the last key group;
				// other presses act as arrows, except a left or right that came from the 4 or 6
				// number key.
				if(digit != -13 && digit != -6 && digit != 0) {
					if(left && GameState.gameScreen.keyCode != Canvas.KEY_NUM4) {
						eraseLetter();
					} else if(right && GameState.gameScreen.keyCode != Canvas.KEY_NUM6) {
						// Moving the last key time back by the tap window ends the current tap, so
						// the next key press opens a new slot.
						cursorTime -= cursorStep;
					}
				} else {
					inputKey(10);
					GameState.lastKey = 0;
				}
				// Fire, unless it came from the 5 key, stores the name once isNameFull allows it,
				// saves, and returns to the table screen by direct assignment.
				if(fire && GameState.gameScreen.keyCode != Canvas.KEY_NUM5 && isNameFull()) {
					insertScore(nameBuffer, GameState.lastScore, GameState.scoreCategory);
					GameState.lastScore = 0;
					GameState.save();
					state = 20;
				}
				GameState.lastKey = 0;
			}
				return;
				
			case 25:
				break;
				
			case 30: {
				// Holding up or down repeats with growing speed: the first step comes at once, the
				// next after 8 frames, then 7, and so on down to every 2 frames. Releasing resets
				// the delay to 8, and the cursor stops at 0 and at maxMenuIndex.
				if(GameState.isHeld(GameCanvas.UP_PRESSED)) {
					repeatTimer--;
					
					if(repeatTimer <= 0) {
						repeatTimer = repeatDelay;
						repeatDelay--;
						cursor--;
						if(cursor < 0) {
							cursor = 0;
						}
					}
				} else if(GameState.isHeld(GameCanvas.DOWN_PRESSED)) {
					repeatTimer--;
					
					if(repeatTimer <= 0) {
						repeatTimer = repeatDelay;
						repeatDelay--;
						cursor++;
						if(cursor > GameState.maxMenuIndex) {
							cursor = GameState.maxMenuIndex;
						}
					}
				} else {
					repeatDelay = 8;
					repeatTimer = 0;
				}
				
				if(repeatDelay < 2) {
					repeatDelay = 2;
				}
				
				// Fire calls switchToLevel with 1 and the selected index.
				if(fire) {
					if(cursor <= GameState.maxMenuIndex) {
						GameState.gameThread.switchToLevel(1, cursor);
						return;
					}
				}
			}
				return;
				
			// Start-up music prompt: fire sets mode 1 and starts the menu track, space sets mode
			// 0. Both land on the main menu without changeState, so no entry action runs.
			case 40: {
				if(fire) {
					GameState.musicPlayer.setMode(1);
					playMusic(0);
					cursor = 0;
					state = 0;
				}
				
				if(space) {
					GameState.musicPlayer.setMode(0);
					cursor = 0;
					state = 0;
					return;
				}
			}
				return;
				
			case 41: {
				// The key bit 65536 confirms the reset; space or the fire game action cancels it.
				if(GameState.wasPressed(65536)) {
					changeState((byte)2);
					resetScores();
					return;
				}
				if(!space && !GameState.wasPressed(GameCanvas.FIRE_PRESSED)) {
					return;
				}
				changeState((byte)2);
			}
				return;
				
			// On fire the pending state decides. -2 stops the music, loads the exit image and
			// starts the two-second exit screen, quitting at once if the image fails. 126 and 125
			// open the operator URL and then show the operator screen or quit. Any other code is
			// entered with 42 as its own pending state.
			case 42: {
				if(fire) {
					if(pendingState == -2) {
						GameState.musicPlayer.onPauseChanged(true);
						GameState.musicPlayer.setMode(0);
						exitStartTime = System.currentTimeMillis();
						try {
							GameState.splashImage = Image.createImage("/ho.png");
						} catch(Exception e) {
							exitApp();
							return;
						}
						changeState((byte)-2);
						return;
					} else if(pendingState == 126) {
						try {
							GameState.app.platformRequest(GameState.operatorUrl);
							setState((byte)127, (byte)0);
							return;
						} catch(Exception e) {
							setState((byte)127, (byte)0);
							return;
						}
					} else if(pendingState == 125) {
						try {
							GameState.app.platformRequest(GameState.operatorUrl);
							exitApp();
							return;
						} catch(Exception e) {
							exitApp();
							return;
						}
					} else {
						setState(pendingState, (byte)42);
						return;
					}
				}
			}
				return;
				
			case 43: {
				// The bit 131072 confirms: after a quit prompt (pending 42) it runs the exit
				// sequence, otherwise it returns to the pending state.
				if(GameState.wasPressed(131072)) {
					if(pendingState == 42) {
						GameState.musicPlayer.onPauseChanged(true);
						GameState.musicPlayer.setMode(0);
						exitStartTime = System.currentTimeMillis();
						try {
							GameState.splashImage = Image.createImage("/ho.png");
						} catch(Exception e) {
							exitApp();
							return;
						}
						changeState((byte)-2);
						return;
					} else {
						changeState(pendingState);
						return;
					}
				}
				if(GameState.wasPressed(65536)) {
					return;
				}
			}
				return;
				
			case 127: {
				// Confirming the operator screen also clears every key flag so the press is not
				// seen again by the next state.
				if(fire) {
					changeState(pendingState);
					// clear key state
					GameState.gameScreen.keyCode = 0;
					GameState.gameScreen.pressedKeys = 0;
					GameState.gameScreen.keyHeld = false;
					GameState.gameScreen.fireHeld = false;
					GameState.resetInput();
				}
			}
				return;
				
			default:
				return;
		}
		
		// process scrolling text on the settings and help screens
		if(space) {
			previousState = state;
			state = 0;
			cursor = 4;
		}
		// Held up or down scrolls one line per frame, between 0 and scrollLimit lines; when the
		// text fits, scrollLimit is zero or negative and down does nothing.
		if(GameState.isHeld(GameCanvas.UP_PRESSED)) {
			if(scrollOffset > 0) {
				scrollOffset -= GameState.font.lineHeight;
				return;
			}
		} else if(GameState.isHeld(GameCanvas.DOWN_PRESSED) && scrollOffset < scrollLimit * GameState.font.lineHeight) {
			scrollOffset += GameState.font.lineHeight;
			return;
		}
	}
	
	// start the name entry in the buffer, keeping the name in it or not
	private void startNameEntry(byte[] buffer, boolean keep) {
		// The buffer is used in place. With keep set, cursorIndex ends on the last non-zero slot
		// so typing continues after it, and a time of 0 makes the first key open a new slot.
		nameSlots = buffer;
		cursorIndex = -1;
		cursorTime = 0;
		tapKey = 0;
		for(int i = 0; i < buffer.length; i++) {
			if(!keep) {
				buffer[i] = 0;
			} else if(buffer[i] != 0) {
				cursorIndex = i;
			}
		}
	}
	
	// keypad multi-tap: the same key in time cycles the letter, another key types in the next slot
	private void inputKey(int key) {
		// A new slot is taken for a different key or once the tap window has passed; the index
		// stops at the last slot. Example: key 2 pressed twice within 10 frames types A then B in
		// one slot, and key 3 next moves on and types D.
		if(key != tapKey || cursorTime < GameState.frameCount - cursorStep) {
			if(cursorIndex >= nameSlots.length - 1) {
				return;
			}
			cursorIndex++;
			tapKey = key;
			tapCount = 0;
		} else {
			tapCount++;
		}
		nameSlots[cursorIndex] = (byte)keyLetters[key - 1].charAt(tapCount % keyLetters[key - 1].length());
		cursorTime = GameState.frameCount;
	}
	
	// erase the last letter
	private void eraseLetter() {
		if(cursorIndex >= 0) {
			nameSlots[cursorIndex] = 0;
			cursorIndex--;
		}
		// Resetting the time makes the next key fill the erased slot afresh instead of cycling the
		// letter before it.
		cursorTime = 0;
	}
	
	/**
	 * Scans from the first slot: a zero before any non-space character gives false, and the first
	 * character other than a space gives true, so one letter is enough and a name of only spaces
	 * is refused. Example: a space then A gives true, and an empty first slot gives false.
	 */
	public final boolean isNameFull() {
		for(int i = 0; i < nameBuffer.length; i++) {
			if(nameBuffer[i] == 0) {
				return false;
			}
			
			if(nameBuffer[i] != 32) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * While loading, draws the bar unless in image mode, where nothing is drawn. After loading it
	 * clips to the game area and draws the background image, then the screen of the current state,
	 * then the soft-key labels on all but the four prompt screens 40-43.
	 */
	public final void paint(Graphics g) {
		if(GameState.loadProgress < GameState.loadTotal && GameState.loadProgress > 0) {
			if(!imageMode) {
				drawLoading(g, GameState.loadProgress * 100 / GameState.loadTotal);
				return;
			}
		} else {
			g.setClip(GameState.screenX, GameState.screenY, GameState.screenWidth, GameState.screenHeight);
			
			if(GameState.splashImage != null) {
				g.drawImage(GameState.splashImage, GameState.screenX, GameState.screenY, 0);
			}
			
			switch(state) {
				case -2: {
					g.setColor(0);
					g.fillRect(GameState.screenX, GameState.screenY, GameState.screenWidth, GameState.screenHeight);
					
					// draw logo in center
					if(GameState.splashImage != null) {
						g.drawImage(GameState.splashImage, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + (GameState.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
					}
					
					// draw copyright line
					textBuffer.setLength(0);
					textBuffer.append("\u00a9 2008 Sample Studio, Inc.");
					GameState.copyrightFont.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + 2, GameState.screenWidth - 10, 0, true, true);
					
					// draw web address
					textBuffer.setLength(0);
					textBuffer.append("www.samplestudio.example");
					GameState.copyrightFont.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + GameState.screenHeight - 2 - (GameState.copyrightFont.lineHeight << 1), GameState.screenWidth - 10, 0, true, true);
				}
					break;
					
				case 0:
				case 1:
				case 2:
				case 3: {
					drawMenu(g, state);
				}
					break;
					
				// Table screen: arrows around the category name appear only while the category can
				// be changed, and the table of that category follows.
				case 20: {
					textBuffer.setLength(0);
					if(!GameState.optionLocked) {
						textBuffer.append("< ");
					}
					textBuffer.append(GameState.optionTexts[optionIndex]);
					if(!GameState.optionLocked) {
						textBuffer.append(" >");
					}
					
					GameState.font.drawText(g, GameState.optionTexts[4], GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + (GameState.screenHeight >> 2), Graphics.HCENTER);
					GameState.font.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + (GameState.screenHeight >> 2) + GameState.font.lineHeight + 2, Graphics.HCENTER);
					drawScores(g, 0);
				}
					break;
					
				case 22:
				case 25: {
					// The text area spans the middle two thirds of the width, from a quarter of
					// the height down, about ten line spacings tall; the arrows mark more text
					// above, below or on other pages.
					int screenMargin = GameState.screenWidth / 6;
					int textWidth = GameState.screenWidth / 3 * 2;
					
					int startX = GameState.screenX + screenMargin;
					int startY = GameState.screenY + (GameState.screenHeight / 4);
					int lineSpacing = GameState.font.lineHeight + 2;
					
					g.setColor(16774656);
					
					// draw UP arrow button
					if(scrollOffset != 0) {
						g.drawLine(startX + (textWidth / 2), startY,
						startX + (textWidth / 2) + 3, startY + 3);
						g.drawLine(startX + (textWidth / 2), startY,
						startX + (textWidth / 2) - 3, startY + 3);
					}
					
					// draw DOWN arrow button
					if(scrollOffset != scrollLimit * GameState.font.lineHeight) {
						g.drawLine(startX + (textWidth / 2), startY + lineSpacing * 10 + 4,
						startX + (textWidth / 2) + 3, startY + lineSpacing * 10 + 4 - 3);
						g.drawLine(startX + (textWidth / 2), startY + lineSpacing * 10 + 4,
						startX + (textWidth / 2) - 3, startY + lineSpacing * 10 + 4 - 3);
					}
					
					textBuffer.setLength(0);
					if(state == 22) {
						// draw < on left
						if(helpPage != 0) {
							g.drawLine(startX - 6, startY + lineSpacing * 10 / 2, startX - 6 + 3, startY + lineSpacing * 10 / 2 + 3);
							g.drawLine(startX - 6, startY + lineSpacing * 10 / 2, startX - 6 + 3, startY + lineSpacing * 10 / 2 - 3);
						}
						
						// draw > on right
						if(helpPage != 4) {
							g.drawLine(startX + textWidth + 8, startY + lineSpacing * 10 / 2, startX + textWidth + 8 - 3, startY + lineSpacing * 10 / 2 + 3);
							g.drawLine(startX + textWidth + 8, startY + lineSpacing * 10 / 2, startX + textWidth + 8 - 3, startY + lineSpacing * 10 / 2 - 3);
						}
						
						//Draw the title.
						switch(helpPage) {
							case 0: {
								textBuffer.append(GameState.helpTexts[45] + "\n");
							}
								break;
								
							case 2: {
								textBuffer.append(GameState.helpTexts[46] + "\n");
							}
								break;
								
							case 4: {
								textBuffer.append(GameState.helpTexts[47] + "\n");
							}
								break;
						}
						
						// Entries 8-13 are each followed by entry i+40, entries 26-29 by entry
						// i+28, and entry 23 by a blank line. Example: page 0 covers entries 0-14,
						// so entry 48 comes after entry 8.
						for(int i = helpRanges[helpPage][0]; i < (helpRanges[helpPage][0] + helpRanges[helpPage][1]); i++) {
							textBuffer.append(GameState.helpTexts[i] + "\n");
							
							if(i >= 8 && i <= 13) {
								textBuffer.append(GameState.helpTexts[i + 40] + "\n");
							} else if(i >= 26 && i <= 29) {
								textBuffer.append(GameState.helpTexts[i + 28] + "\n");
							} else if(i == 23) {
								textBuffer.append("\n");
							}
						}
						
						// The last page gets entry 44 only with the operator entry on; page 2 ends
						// with entry 32.
						if(GameState.operatorEnabled && helpPage == 4) {
							textBuffer.append(GameState.helpTexts[44] + "\n");
						}
						if(helpPage == 2) {
							textBuffer.append(GameState.helpTexts[32]);
						}
					} else {
						textBuffer.append(GameState.versionText);
					}
					
					// display text
					GameState.font.drawText(g, textBuffer, startX + 1, startY + 4 - scrollOffset + 4, textWidth - 2, scrollOffset / GameState.font.lineHeight, 10);
					
					// Lines beyond what fits in ten line spacings less 17 pixels. Example: a line
					// height of 10 gives a spacing of 12, so (120-17)/10 = 10 lines fit, and 25
					// lines give a limit of 15.
					scrollLimit = GameState.font.lineCount - (lineSpacing * 10 - 1 - 16) / GameState.font.lineHeight;
					
					textBuffer.setLength(0);
					GameState.font.reset();
				}
					break;
					
				case 23: {
					drawNameEntry(g);
					drawScores(g, 0);
				}
					break;
					
				// Level list: five rows centred on the cursor, laid out with the main menu's
				// spacing and moved two steps down so the selected row sits in the middle.
				// Example: with a top of 70 and a step of 22, the selected row is at 114 and the
				// rows run from 70 to 158.
				case 30: {
					try {
						g.setColor(16774656);
						
						if(cursor > 0) {
							g.drawLine(GameState.screenX + GameState.screenWidth / 2, GameState.screenY + 55,
							GameState.screenX + GameState.screenWidth / 2 + 3, GameState.screenY + 55 + 3);
							g.drawLine(GameState.screenX + GameState.screenWidth / 2, GameState.screenY + 55,
							GameState.screenX + GameState.screenWidth / 2 - 3, GameState.screenY + 55 + 3);
						}
						if(cursor < GameState.maxMenuIndex) {
							g.drawLine(GameState.screenX + GameState.screenWidth / 2, GameState.screenY - 55 + GameState.screenHeight - 3,
							GameState.screenX + GameState.screenWidth / 2 + 3, GameState.screenY - 55 + GameState.screenHeight - 3 - 3);
							g.drawLine(GameState.screenX + GameState.screenWidth / 2, GameState.screenY - 55 + GameState.screenHeight - 3,
							GameState.screenX + GameState.screenWidth / 2 - 3, GameState.screenY - 55 + GameState.screenHeight - 3 - 3);
						}
						
						int rangeMin = menuLayout[0][0];
						int rangeStep = (menuLayout[0][1] - menuLayout[0][0]) / (menuLayout[0][3] - 1);
						
						rangeMin += rangeStep * 2;
						for(int i = -2; i < 3; i++) {
							if((cursor + i >= 0) && (cursor + i <= GameState.maxMenuIndex)) {
								textBuffer.setLength(0);
								textBuffer.append((cursor + i + 1) + ". ").append((levelNames[cursor + i]));
								
								if(i == 0) {
									GameState.menu.drawItem(g, 1, GameState.screenX + (GameState.screenWidth >> 1) - (GameState.menu.getItemWidth(0) >> 1), GameState.screenY + rangeMin + rangeStep * i);
									GameState.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + rangeMin + rangeStep * i + menuSpacing[1], Graphics.TOP | Graphics.HCENTER, GameState.font, GameState.textColor, true);
								} else {
									GameState.menu.drawItem(g, 0, GameState.screenX + (GameState.screenWidth >> 1) - (GameState.menu.getItemWidth(0) >> 1), GameState.screenY + rangeMin + rangeStep * i);
									GameState.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + rangeMin + rangeStep * i + menuSpacing[1], Graphics.TOP | Graphics.HCENTER, GameState.font, GameState.textColor, true);
								}
							}
						}
					} catch(Exception exception) {
						GameState.gameScreen.flushGraphics();
					}
				}
					break;
					
				case 40:
				case 41:
				case 42:
				case 43: {
					drawPromptBar(g);
				}
					break;
					
				case 127: {
					drawSplash(g);
				}
					break;
			}
			
			// The prompt screens draw their own soft-key labels in drawPromptBar.
			if(state != 40 && 
				state != 42 && 
				state != 43 && 
				state != 41) {
				drawSoftKeys(g);
			}
		}
	}

	/**
	 * Draws the prompt box, a frame and eight underscores spaced evenly around the centre, with
	 * each letter centred over its underscore. Example: a 176-pixel screen gives halfWidth 88 and
	 * a spacing of 88/8 + 3 = 14.
	 */
	private void drawNameEntry(Graphics g) {
		// draw prompt box
		GameState.font.drawBox(g, GameState.labelTexts[15], GameState.screenX + 28, GameState.screenY + 65, GameState.screenWidth - 56);
		
		// initialize parameters
		final int halfWidth = GameState.screenWidth >> 1;
		final int charHeight = GameState.font.lineHeight << 1;
		final int nameY = (GameState.screenY + (GameState.screenHeight >> 1) - charHeight - (GameState.screenHeight >> 3) - 10) + 38;
		final int nameInterval = (halfWidth / 8) + 3;
		final int nameX0 = GameState.screenX + (GameState.screenWidth >> 1) - ((8 * nameInterval) >> 1) + (nameInterval >> 1);
		
		// draw input frame
		g.setColor(0);
		g.drawRect(nameX0 - 10, nameY - (GameState.font.lineHeight >> 1), (8 * nameInterval) + 5, charHeight);
		if(nameSlots == null) {
			return;
		}
		int nameLength = nameSlots.length;
		
		int cursor = 0;
		
		// work out the current character slot
		if(cursorTime < GameState.frameCount - cursorStep) {
			cursor = cursorIndex + 1;
		} else {
			cursor = cursorIndex;
		}
		if(cursor < 0) {
			cursor = 0;
		} else if(cursor > nameLength) {
			cursor = nameLength;
		}
		
		// toggle name cursor
		if(GameState.frameCount % 8 == 0) {
			blinkOn = !blinkOn;
		}
		
		textBuffer.setLength(0);
		textBuffer.append('_');
		// Half the width of an underscore, used to centre each letter over its underscore.
		int charWidth = GameState.font.stringWidth(textBuffer) >> 1;
		for(int i = 0; i < 8; i++) {
			// draw name template
			if((i != cursor) || (blinkOn)) {
				GameState.font.drawText(g, '_', nameX0 + (nameInterval * i), nameY + 2);
			}
			
			// draw input keypad character
			if((i == cursor) && (pendingChar != 0)) {
				textBuffer.setLength(0);
				textBuffer.append(pendingChar);
				GameState.font.drawText(g, textBuffer, nameX0 + (nameInterval * i) + charWidth - (GameState.font.stringWidth(textBuffer) >> 1), nameY, 0);
			}
			
			// draw name characters
			if((nameBuffer[i] != 0) && ((cursor != i) || (pendingChar == 0))) {
				textBuffer.setLength(0);
				textBuffer.append((char)nameBuffer[i]);
				GameState.font.drawText(g, textBuffer, nameX0 + (nameInterval * i) + charWidth - (GameState.font.stringWidth(textBuffer) >> 1), nameY, 0);
			}
		}
	}

	/**
	 * Draws the left label at the bottom left and the right label at the bottom right, chosen by
	 * state; states not listed get an empty label.
	 */
	private void drawSoftKeys(Graphics g) {
		textBuffer.setLength(0);
		switch(state) {
			case 0:
			case 1:
			case 2:
			case 30: {
				textBuffer.append(GameState.menuTexts[0]);
			}
				break;
				
			case 3: {
				// The language list's left label is written in the highlighted language.
				textBuffer.append(selectLabels[cursor][0]);
			}
				break;
				
			case 20: {
				if(GameState.optionLocked) {
					textBuffer.append(GameState.menuTexts[9]);
				}
			}
				break;
				
			case 23: {
				// The name entry offers its confirm label only once isNameFull would accept the
				// name.
				if(isNameFull()) {
					textBuffer.append(GameState.menuTexts[9]);
				}
			}
				break;
				
			case 127: {
				textBuffer.append(GameState.menuTexts[14]);
			}
				break;
		}
		GameState.drawText(g, textBuffer, GameState.screenX + 5, GameState.screenY + GameState.screenHeight - GameState.font.lineHeight - 2, 0, GameState.font, GameState.textColor, true);
		
		textBuffer.setLength(0);
		switch(state) {
			case 0: {
				textBuffer.append(GameState.menuTexts[1]);
			}
				break;
				
			case 1:
			case 2:
			case 22:
			case 23:
			case 25:
			case 30: {
				textBuffer.append(GameState.menuTexts[2]);
			}
				break;
				
			case 20: {
				if(!GameState.optionLocked) {
					textBuffer.append(GameState.menuTexts[2]);
				}
			}
				break;
		}
		// Right-aligned 5 pixels from the edge by subtracting the label width.
		GameState.drawText(g, textBuffer, GameState.screenX + GameState.screenWidth - GameState.font.stringWidth(textBuffer) - 5, GameState.screenY + GameState.screenHeight - GameState.font.lineHeight - 2, 0, GameState.font, GameState.textColor, true);
	}
	
	/**
	 * Draws the item graphics spaced evenly from the row's top to its bottom, using the
	 * highlighted graphic for the cursor, with labels from optionTexts starting at the row's base
	 * index. Example: a top of 70, a bottom of 160 and five items give a step of (160-70)/4 = 22.
	 */
	private void drawMenu(Graphics g, int menuID) {
		try {
			// Demo builds show the prompt text one line above the first item.
			if(isDemo && GameState.promptText != null) {
				GameState.promptFont.drawText(g, GameState.promptText, GameState.screenX + GameState.screenWidth / 2, GameState.screenY + menuLayout[menuID][0] - GameState.promptFont.lineHeight, Graphics.HCENTER);
			}
			
			int rangeMin = menuLayout[menuID][0];
			int rangeStep = (menuLayout[menuID][1] - menuLayout[menuID][0]) / (menuLayout[menuID][3] - 1);
			for(int i = 0; i < menuLayout[menuID][3]; i++) {
				textBuffer.setLength(0);
				
				// The first item of the options menu adds the label of the current music mode.
				if(menuID == 2 && i == 0) {
					textBuffer.append(GameState.optionTexts[menuLayout[menuID][4] + i]);
					
					if(GameState.musicPlayer.mode == 1) {
						textBuffer.append(": " + GameState.menuTexts[12]);
					} else {
						textBuffer.append(": " + GameState.menuTexts[13]);
					}
				} else if(state == 0) {
					// On the main menu the operator label takes slot 3 when enabled, and later
					// items read one index back so the remaining labels follow unchanged. Example:
					// with the operator entry on, item 4 shows optionTexts[base+3].
					if(i == 3) {
						if(GameState.operatorEnabled && GameState.operatorMode != 3) {
							textBuffer.append(GameState.operatorMenuText);
						} else {
							textBuffer.append(GameState.optionTexts[menuLayout[menuID][4] + i]);
						}
					} else if(i > 3) {
						if(GameState.operatorEnabled && GameState.operatorMode != 3) {
							textBuffer.append(GameState.optionTexts[menuLayout[menuID][4] + i - 1]);
						} else {
							textBuffer.append(GameState.optionTexts[menuLayout[menuID][4] + i]);
						}
					} else {
						textBuffer.append(GameState.optionTexts[menuLayout[menuID][4] + i]);
					}
				} else if(state == 3) {
					textBuffer.append(languageNames[i]);
				} else {
					textBuffer.append(GameState.optionTexts[menuLayout[menuID][4] + i]);
				}
				
				if(cursor == i) {
					GameState.menu.drawItem(g, 1, GameState.screenX + (GameState.screenWidth >> 1) - (GameState.menu.getItemWidth(0) >> 1), GameState.screenY + rangeMin + rangeStep * i);
					GameState.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + rangeMin + rangeStep * i + menuSpacing[1], Graphics.TOP | Graphics.HCENTER, GameState.font, GameState.textColor, true);
				} else {
					GameState.menu.drawItem(g, 0, GameState.screenX + (GameState.screenWidth >> 1) - (GameState.menu.getItemWidth(0) >> 1), GameState.screenY + rangeMin + rangeStep * i);
					GameState.drawText(g, textBuffer, GameState.screenX + (GameState.screenWidth >> 1), GameState.screenY + rangeMin + rangeStep * i + menuSpacing[1], Graphics.TOP | Graphics.HCENTER, GameState.font, GameState.textColor, true);
				}
			}
		} catch(Exception exception) {
			GameState.gameScreen.flushGraphics();
		}
	}

	/**
	 * labelTexts holds three strings per prompt: the message, the left label and the right label.
	 * States 40, 41 and 42 use offsets 0, 3 and 6. The confirmations leading to 125 and 126 use 9
	 * with the operator prompt, and the demo prompt 43 shows demoText with offset 16.
	 */
	private void drawPromptBar(Graphics g) {
		int offset = 0;
		if(pendingState != 126 && pendingState != 125) {
			if(state == 43) {
				offset = 16;
				GameState.font.drawText(g, GameState.demoText, GameState.screenX + GameState.screenWidth / 2, GameState.screenY + GameState.screenHeight * 3 / 7 - textOffset - GameState.font.lineHeight, GameState.screenWidth - GameState.screenWidth / 4, 0, true, true);
			} else {
				offset = (state - 40) * 3;
				GameState.drawTextBox(g, GameState.labelTexts[offset], GameState.screenX + GameState.screenWidth / 2, GameState.screenY + GameState.screenHeight * 3 / 7 - textOffset - GameState.font.lineHeight, GameState.font, GameState.textColor, true, GameState.screenWidth - GameState.screenWidth / 4, true);
			}
		} else {
			offset = 9;
			GameState.font.drawText(g, GameState.labelTexts[9], GameState.screenX + GameState.screenWidth / 2, GameState.screenY + GameState.screenHeight * 3 / 7 - textOffset - GameState.font.lineHeight, GameState.screenWidth - GameState.screenWidth / 4, 0, true, true);
		}
		
		// left softkey label
		if(state != 43) {
			GameState.drawText(g, GameState.labelTexts[offset + 1], GameState.screenX + 5, GameState.screenY + GameState.screenHeight - GameState.font.lineHeight - 2, 0, GameState.font, GameState.textColor, true);
		}
		
		// right softkey label
		if(state == 43 && pendingState != 42) {
			GameState.drawText(g, GameState.labelTexts[offset], GameState.screenX + GameState.screenWidth - GameState.font.stringWidth(GameState.labelTexts[offset]) - 5, GameState.screenY + GameState.screenHeight - GameState.font.lineHeight - 2, 0, GameState.font, GameState.textColor, true);
		} else {
			GameState.drawText(g, GameState.labelTexts[offset + 2], GameState.screenX + GameState.screenWidth - GameState.font.stringWidth(GameState.labelTexts[offset + 2]) - 5, GameState.screenY + GameState.screenHeight - GameState.font.lineHeight - 2, 0, GameState.font, GameState.textColor, true);
		}
	}

	/**
	 * Divides the design-space layout by the screen ratio rounded to the nearest whole number.
	 * Example: a 176 by 208 screen gives exact ratios of 10, so the main menu runs from 70 to 160.
	 * A 128-pixel width gives 13 with remainder 96, at least 64, so 14.
	 */
	private void scaleLayout() {
		int scaleX = designWidth / GameState.screenWidth;
		int scaleY = designHeight / GameState.screenHeight;
		
		// round the scale to the nearest whole number
		if(designWidth % GameState.screenWidth >= (GameState.screenWidth / 2)) {
			scaleX += 1;
		}
		if(designHeight % GameState.screenHeight >= (GameState.screenHeight / 2)) {
			scaleY += 1;
		}
		
		for(int i = 0; i < menuLayout.length; i++) {
			menuLayout[i][0] /= scaleY;
			menuLayout[i][1] /= scaleY;
			menuLayout[i][2] /= scaleX;
		}
		
		panelWidth /= scaleX;
		panelHeight /= scaleY;
		
		sizeLimits[0] /= scaleY;
		sizeLimits[1] /= scaleY;
		
		scaled = true;
	}
	
	/**
	 * Raises the pause screen; update then waits for any key and holds back the menu music until
	 * it is dismissed.
	 */
	public final void activate() {
		if(!pauseShown) {
			pauseShown = true;
		}
	}
	
	private final void drawScores(Graphics g, int yOffset) {
		// initialize variables
		int startX = GameState.screenX + 28;
		int startY = GameState.screenY + 28;
		int tableWidth = GameState.screenWidth - 56;
		int tableHeight = GameState.screenHeight - 112;
		int lineSpacing = GameState.copyrightFont.lineHeight;
		int lineY = startY + tableHeight - GameState.font.lineHeight * GameState.rankNames[optionIndex].length + yOffset;
		
		// draw names / scores
		for(int i = 0; i < GameState.rankNames[optionIndex].length; i++) {
			GameState.font.drawText(g, GameState.rankNames[optionIndex][i], startX, lineY, 0);
			textBuffer.setLength(0);
			textBuffer.append(GameState.rankScores[optionIndex][i]);
			GameState.font.drawText(g, textBuffer, startX + tableWidth - GameState.font.stringWidth(textBuffer), lineY, 0);
			lineY += lineSpacing;
		}
	}
	
	/**
	 * Replaces both tables with six empty names and zero scores, marks every rank entry enabled
	 * and all but the third visible, refills the defaults, and resets maxMenuIndex to 0 before
	 * saving.
	 */
	private void resetScores() {
		GameState.rankNames = new StringBuffer[2][6];
		GameState.rankScores = new int[2][6];
		for(int i = 0; i < 2; i++) {
			for(int j = GameState.rankNames[0].length; --j >= 0; ) {
				GameState.rankNames[i][j] = new StringBuffer();
			}
		}
		
		for(int i = 0; i < GameState.rankVisible.length; i++) {
			// hide the third entry
			if(i == 2) {
				GameState.rankVisible[i] = false;
				GameState.rankEnabled[i] = true;
			} else {
				GameState.rankVisible[i] = true;
				GameState.rankEnabled[i] = true;
			}
		}
		
		loadDefaultScores();
		GameState.maxMenuIndex = 0;
		GameState.save();
	}
	
	private void playMusic(int track) {
		GameState.musicPlayer.playTrack(track, -1);
	}

	// load default scores
	private void loadDefaultScores() {
		// Six entries per category fill all six slots; each goes through insertScore, so the table
		// ends up sorted.
		addScore("Ann", 		100000, 0);
		addScore("Ben", 		70000, 	0);
		addScore("Cal", 		50000, 	0);
		addScore("Dee", 		20000, 	0);
		addScore("Eve", 		10000, 	0);
		addScore("Fay", 		5000, 	0);
		addScore("Gus",	 	90000, 	1);
		addScore("Hal",		60000, 	1);
		addScore("Ida",		40000, 	1);
		addScore("Jon",		30000, 	1);
		addScore("Kim",		10000, 	1);
		addScore("Lou",		4000, 	1);
		
		GameState.save();
	}
	
	/**
	 * Compares against the last, lowest entry of the sorted table, so an equal score counts.
	 */
	public static final boolean isHighScore(int score, int category) {
		if(score < GameState.rankScores[category][GameState.rankScores[category].length - 1]) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Names longer than eight characters are dropped; shorter ones are packed into eight bytes
	 * with zero padding, the same form the name entry produces.
	 */
	private void addScore(String name, int score, int category) {
		if(name.length() > 8) {
			return;
		}
		
		byte[] buf = new byte[8];
		for(int i = buf.length; --i >= 0; ) {
			buf[i] = 0;
		}
		for(int i = 0; i < name.length(); i++) {
			buf[i] = (byte)name.charAt(i);
		}
		
		insertScore(buf, score, category);
	}
	
	private void insertScore(byte[] buf, int score, int category) {
		// if rank is not a high-score then return
		if(score < GameState.rankScores[category][GameState.rankScores[category].length - 1]) {
			return;
		} else {
			
			// convert name to StringBuffer
			int smallestScore;
			int smallestIndex;
			StringBuffer nameBuffer = new StringBuffer();
			boolean nameExists = false;
			boolean matched = false;
			int index = 0;
			// Zero bytes are skipped wherever they are, so a name typed with gaps is joined up.
			for(int i = 0; i < buf.length; i++) {
				if(buf[i] != 0) {
					nameBuffer.append((char)buf[i]);
				}
			}
			// check if name exists
			int nameExistsIndex = 0;
			// A name already in the table is never added twice; it only keeps the higher of its
			// two scores.
			for(index = 0; index < 6; index++) {
				if(nameBuffer.toString().equals(GameState.rankNames[category][index].toString())) {
					nameExists = true;
					nameExistsIndex = index;
					break;
				}
			}
			// add name if it doesn't exist
			if(nameExists == false) {
				// find the lowest score or the first blank slot
				smallestScore = 999999;
				smallestIndex = 0;
				for(index = 0; index < 6; index++) {
					if(GameState.rankScores[category][index] < smallestScore) {
						smallestScore = GameState.rankScores[category][index];
						smallestIndex = index;
					}
					if(GameState.rankNames[category][index].length() == 0) {
						matched = true;
						break;
					}
				}
				
				// if there's no blank slots then replace lowest score
				if(matched) {
					// index still points at the blank slot where the loop stopped.
					GameState.rankNames[category][index].append(nameBuffer);
					GameState.rankScores[category][index] = score;
				} else {
					GameState.rankNames[category][smallestIndex].setLength(0);
					GameState.rankNames[category][smallestIndex].append(nameBuffer);
					GameState.rankScores[category][smallestIndex] = score;
				}
			}
			// exists, update its score if it is better
			else if(score > GameState.rankScores[category][nameExistsIndex]) {
				GameState.rankScores[category][nameExistsIndex] = score;
			}
			
			// finally, sort arrays
			for(int i = GameState.rankScores[category].length; --i >= 0; ) {
				for(int j = 1; j <= i; j++) {
					
					// switch count entries
					if(GameState.rankScores[category][j - 1] < GameState.rankScores[category][j]) {
						int temp = GameState.rankScores[category][j - 1];
						GameState.rankScores[category][j - 1] = GameState.rankScores[category][j];
						GameState.rankScores[category][j] = temp;
						
						// switch string entries
						nameBuffer.setLength(0);
						nameBuffer.append(GameState.rankNames[category][j - 1]);
						GameState.rankNames[category][j - 1].setLength(0);
						GameState.rankNames[category][j - 1].append(GameState.rankNames[category][j]);
						GameState.rankNames[category][j].setLength(0);
						GameState.rankNames[category][j].append(nameBuffer);
					}
				}
			}
		}
	}
}
