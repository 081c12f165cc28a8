/*
 * Decodes server packets for a game client and applies them to shared static state held by
 * MainCanvas, BattleScreen, GameState, MapManager, PlayerUnit, ImageCache and RmsStore. Each
 * handler reads fields from packet.reader.input in a fixed order that must match the order the
 * server wrote them, because nothing in a packet marks where one field ends and the next begins.
 * Most handlers swallow every exception, so a short or malformed packet keeps whatever was applied
 * before the failing read. Several handlers read trailing fields in their own try blocks and fall
 * back to defaults when those fields are absent. Instance state is limited to the item-use fields
 * that handleCommand sends back, plus the image-batch counters and connection used by
 * handleImageData.
 */
package game.net.handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import app.game.BattleScreen;
import app.game.MainMenuScreen;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.RmsStore;
import app.map.StreamReader;
import app.ui.ChatInput;
import app.ui.Fonts;
import net.Packet;
import com.code.main.MainCanvas;
import app.chat.BuildingData;
import app.chat.ChunkManager;
import app.chat.Geometry;
import app.chat.LoginScreen;
import app.chat.MathUtil;
import app.command.ActionCommand;
import app.command.MenuScreen;
import app.game.BattleTarget;
import app.game.FormationScreen;
import app.game.GameState;
import app.game.ImageCache;
import app.game.UnitInfoScreen;
import app.game.ItemListScreen;
import app.game.LevelMenu;
import app.game.LoadingScene;
import app.game.MenuEntry;
import app.game.TradeTab;
import app.game.NoticeEntry;
import app.game.TradeScreen;
import app.map.ConnectionManager;
import app.map.ObjectMap;
import app.map.Painter;
import app.map.ServerInfo;
import app.map.SoundManager;
import app.packet.PacketCache;
import app.packet.PacketSender;
import app.scene.EffectLoader;
import app.unit.SlashEffect;
import game.effects.ParticleEmitter;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Holds the static packet handlers and also acts, as an instance, as a CommandListener.
 * handleCommand reacts to command ids 0, 1 and 2, and command 2 builds its follow-up MenuItem with
 * this object as the listener.
 */
public final class PacketHandler implements CommandListener {
	/**
	 * Item code passed by handleCommand commands 0 and 1 as the first argument of sendItemUse.
	 */
	public short code;
	public byte flag;
	private short speed = 5;
	/**
	 * Filled by resetWorld from a byte count followed by that many shorts. It stays null until the
	 * first such packet arrives.
	 */
	public static short[] tileAliases = null;
	public static byte imageBatchId = -1;
	public static int counter = 0;
	public static int timer = 0;
	/**
	 * Taken once when the handler is constructed. handleImageData sets its imagesDone flag when a
	 * counted image batch reaches 99 percent or completes.
	 */
	public ConnectionManager connection = ConnectionManager.getInstance();
	/**
	 * Number of images expected in the current batch. While it is above zero, handleImageData
	 * counts and persists each image instead of decoding it into ImageCache.
	 */
	public static int totalImages;
	/**
	 * Images counted so far in the current batch. handleImageData resets it together with
	 * totalImages only once the full count has arrived.
	 */
	public static int receivedImages;
	/**
	 * Saved as text under the key vsImg by handleImageData when a batch reaches 99 percent or
	 * completes.
	 */
	public static byte imageVersion;
	/**
	 * Second argument of sendItemUse in handleCommand commands 0 and 1, sent together with code.
	 */
	public byte idx;

	static {
		new ObjectList();
	}

	/**
	 * Reads an account string and a password string and stores each under its own RmsStore key. It
	 * then writes both again into a combined record under dataKey and reinitialises the player's
	 * slots. A failure while reading either string skips the saves and initSlots. A failure while
	 * building the combined record is ignored, and initSlots still runs.
	 */
	public final void saveAccount(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s10 = packet.reader;
			// readUTF consumes a two-byte length followed by that many bytes of modified UTF-8, so
			// each string field costs its length plus two bytes in the stream.
			String account = s10.input.readUTF();

			packet2 = packet;
			s10 = packet.reader;
			String password = s10.input.readUTF();

			RmsStore.save(RmsStore.accountKey, account);
			RmsStore.save(RmsStore.passwordKey, password);

			// Both strings are also stored together as one record
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			try {
				// The record begins with a true boolean ahead of the two strings, so any code
				// reading dataKey must consume that boolean first.
				out.writeBoolean(true);
				out.writeUTF(account);
				out.writeUTF(password);
				// The bytes are taken before close. DataOutputStream writes straight through to
				// the ByteArrayOutputStream, so the array already holds all three fields.
				RmsStore.save(RmsStore.dataKey, stream.toByteArray());
				out.close();
			} catch (Exception e) {
			}

			PlayerUnit.initSlots();
		} catch (Exception exception) {
		}
	}

	/**
	 * Adds or refreshes the NPCs listed in the packet; a count of zero or below reads nothing
	 * more. For each NPC, a unit already known under the same id with type 2 is reset in place.
	 * Otherwise a new Npc is built and given the label, detail and frame fields. The blocked map
	 * area is marked for every NPC read, whichever path it took.
	 */
	public static void addNpcs(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s7 = packet.reader;
			byte count = s7.input.readByte();

			// Wire order per NPC: three UTF strings, id, x, y, block x/y, block width/height
			// bytes, a short-length byte array, monster id, level, frame byte. Every field is read before
			// any check, so the stream stays aligned.
			for (int n = 0; n < count; n++) {
				packet2 = packet;
				s7 = packet.reader;
				String displayName = s7.input.readUTF();
				packet2 = packet;
				s7 = packet.reader;
				String label = s7.input.readUTF();
				packet2 = packet;
				s7 = packet.reader;
				String detail = s7.input.readUTF();
				packet2 = packet;
				s7 = packet.reader;
				short id = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				short x = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				short y = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				short blockX = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				short blockY = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				byte blockW = s7.input.readByte();
				packet2 = packet;
				s7 = packet.reader;
				byte blockH = s7.input.readByte();
				packet2 = packet;
				s7 = packet.reader;
				short len = s7.input.readShort();
				// len is a signed short. A negative value makes the allocation throw, and the
				// outer catch then drops every remaining NPC in the packet.
				byte[] rawData = new byte[len];
				for (int i = 0; i < len; i++) {
					packet2 = packet;
					s7 = packet.reader;
					rawData[i] = s7.input.readByte();
				}

				packet2 = packet;
				s7 = packet.reader;
				short monsterId = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				short level = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				byte frame = s7.input.readByte();

				// sprite is assigned only in the new-Npc branch, so label, detail and frame apply
				// only to new units. A reset unit keeps its own values for those three fields.
				Sprite sprite = null;
				Sprite existing;
				if ((existing = MainCanvas.mainMenu.findUnit(id, 2)) != null) {
					((Npc) existing).reset(id, x, y, displayName, monsterId, rawData, level);
				} else {
					Npc npc = new Npc(id, x, y, displayName, monsterId, rawData, level);
					sprite = npc;
					npc.info = label;
					npc.detail = detail;
					sprite.frame = frame;
				}

				// The area is marked before the position check below, so it stays blocked even
				// when that check ends the method.
				MapManager.markBlocked(blockX, blockY, blockW, blockH);

				// A live unit already stands at this position: stop handling the packet
				for (int i = 0; i < MainCanvas.mainMenu.units.size(); i++) {
					Sprite unit;
					if ((unit = (Sprite) MainCanvas.mainMenu.units.get(i)) != null && !unit.active
							&& x == unit.x && y == unit.y) {
						// Returning here leaves every later NPC in the packet unread and keeps
						// this one out of the unit list.
						return;
					}
				}

				MainCanvas.mainMenu.units.add(sprite);
			}
		} catch (Exception exception) {
			new StringBuilder("loi ham add npc ").append(exception.toString());
			GameUtils.reserve();
		}
	}

	/**
	 * Builds a timed menu and shows it either in MainCanvas.listMenu (flag 0) or as the tile row
	 * of MainCanvas.popup (flag 1). Wire order: flag byte, code short, index byte, item count
	 * byte, then per item a text and a delay in seconds, then a title and an end time. For any
	 * other flag the items stay null and nothing is shown.
	 */
	public static void openMenu(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s7 = packet.reader;
			byte flag = s7.input.readByte();
			packet2 = packet;
			s7 = packet.reader;
			short code = s7.input.readShort();
			packet2 = packet;
			s7 = packet.reader;
			byte index = s7.input.readByte();
			packet2 = packet;
			s7 = packet.reader;
			byte len = s7.input.readByte();
			ObjectList items = new ObjectList();

			for (int n = 0; n < len; n++) {
				MenuItem menuItem = null;
				packet2 = packet;
				s7 = packet.reader;
				String text = s7.input.readUTF();
				packet2 = packet;
				s7 = packet.reader;
				// Each item's deadline is GameUtils.now() plus the delay in milliseconds, so a
				// delay of 5 gives now() + 5000. A short times 1000 stays within int range, at
				// most 32767000.
				short delay = s7.input.readShort();
				if (flag == 0) {
					// Inside this branch flag is 0, so the conditional always passes -1. In the
					// flag 1 branch below it always passes 3.
					menuItem = new MenuItem(text, MainCanvas.listMenu, flag == 0 ? -1 : 3,
							GameUtils.now() + delay * 1000);
				}

				if (flag == 1) {
					menuItem = new MenuItem(text, MainCanvas.popup, flag == 0 ? -1 : 3,
							GameUtils.now() + delay * 1000);
				}

				items.add(menuItem);
			}

			packet2 = packet;
			s7 = packet.reader;
			String text = s7.input.readUTF();
			packet2 = packet;
			s7 = packet.reader;
			short endTime = s7.input.readShort();
			if (flag == 0) {
				// listMenu receives items, index, code, title and end time in one call. The popup
				// branch stores index and code as targetIndex and targetId instead.
				MainCanvas.listMenu.show(items, index, code, text, endTime);
			}

			if (flag == 1) {
				// The tile panel: its tiles send targetId, targetIndex and the chosen tile.
				PartyPanel popup = MainCanvas.popup;
				popup.scroll.centerOn(0);
				popup.rowHeight = 40;
				popup.mode = 5;
				popup.items = items;
				popup.width = 140;
				popup.height = 130;
				popup.targetIndex = index;
				popup.targetId = code;
				// The panel width fits one 65-pixel tile per item plus 10, so three items give 205
				// pixels. The panel is centred horizontally, is 79 pixels high and sits 5 pixels
				// above the bottom edge.
				popup.width = items.size() * 65 + 10;
				popup.height = 79;
				popup.posX = MainCanvas.screenWidth / 2 - popup.width / 2;
				popup.posY = MainCanvas.screenHeight - popup.height - 5;
				for (int i = 0; i < items.size(); i++) {
					MenuItem item;
					if ((item = (MenuItem) items.get(i)) != null) {
						item.setStyle(2);
						// Tile i starts 7 pixels inside the panel and 65 pixels after the previous
						// tile. With posX 20, tiles land at x 27, 92 and 157, all at posY + 11.
						item.setOffset(popup.posX + 7 + i * 65, popup.posY + 11);
					}
				}

				popup.closeButton = new MenuItem("\u0110\u00f3ng", popup, 200);
				// Centres the close button by subtracting half of MenuItem.itemHeight from the
				// panel's horizontal middle. The button sits 2 pixels below the panel.
				int closeX = popup.posX + popup.width / 2 - MenuItem.itemHeight / 2;
				popup.selectedIndex = -1;
				popup.closeButton.setOffset(closeX, popup.posY + popup.height + 2);
				popup.title = text;
				popup.active = true;
				popup.closeButton = null;
			}
		} catch (Exception exception) {
			GameUtils.reserve();
		}
	}

	/**
	 * Reads a text and a channel byte, and drops an empty text. Any non-empty text becomes a
	 * notice on its channel. Channel 1 also adds an inbox entry and a chat line carrying the text.
	 */
	public static void showMessage(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s2 = packet.reader;
			String text = s2.input.readUTF();
			packet2 = packet;
			s2 = packet.reader;
			byte channel = s2.input.readByte();

			if (!text.equals("")) {
				MainCanvas.addNotice(text, channel);
				if (channel == 1) {
					MainCanvas.inbox.addEntry(Strings.chatLabel, (byte) 0,
							Strings.chatLabel + ": " + Strings.chatLabel, 0);
					MainCanvas.chatScreen.addChat(Strings.chatTag,
							Strings.chatLabel + ": ", text, (byte) 1, false);
				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Fills MainCanvas.settingsScreen as an input dialog with one ChatInput per label and
	 * registers it. Wire order: code short, flag byte, button title, field count byte, then per
	 * field a label and a colour byte, then a caption and a subtitle. clearDialog runs before any
	 * read, so even a failed packet closes the current dialog.
	 */
	public static void openDialog(Packet packet) {
		try {
			MainCanvas.clearDialog();
			Packet packet2 = packet;
			StreamReader s5 = packet.reader;
			short code = s5.input.readShort();
			packet2 = packet;
			s5 = packet.reader;
			byte flag = s5.input.readByte();
			packet2 = packet;
			s5 = packet.reader;
			String title = s5.input.readUTF();
			packet2 = packet;
			s5 = packet.reader;
			byte n = s5.input.readByte();
			// A negative count makes these allocations throw. The catch then leaves the new dialog
			// unregistered.
			String[] labels = new String[n];
			byte[] b = new byte[n];

			int i;
			for (i = 0; i < n; i++) {
				packet2 = packet;
				s5 = packet.reader;
				labels[i] = s5.input.readUTF();
				packet2 = packet;
				s5 = packet.reader;
				b[i] = s5.input.readByte();
			}

			packet2 = packet;
			s5 = packet.reader;
			String captionText = s5.input.readUTF();
			packet2 = packet;
			s5 = packet.reader;
			String subtitleText = s5.input.readUTF();
			MessageBox target = MainCanvas.settingsScreen;
			target.content = null;
			target.items = null;
			target.caption = captionText;
			target.saveId = (short) flag;
			target.saveVersion = code;
			target.wrapped = false;
			// selectedIndex serves here as a 15-pixel vertical offset that is added to every
			// field's y position below.
			target.selectedIndex = 15;
			if (MainCanvas.hasPointer) {
				target.padding = MenuItem.itemWidth + 5;
			}

			target.boxWidth = MainCanvas.screenWidth - 30;
			if (target.boxWidth > 140) {
				target.boxWidth = 140;
			}

			target.boxWidth = 170;
			target.itemLabels = labels;
			target.items = new ChatInput[labels.length];
			// More than three fields switch to a scrolling layout with a clamped box height. Three
			// or fewer fields get a box sized to the fields.
			if (target.items.length > 3) {
				target.scrolling = true;
			}

			target.listMode = true;
			if (target.scrolling) {
				target.boxWidth = MainCanvas.screenWidth / 4 * 3;
				// Four fifths of the screen height, later clamped to 210..280. A 320-pixel screen
				// gives 64 << 2 = 256, which is kept; a 240-pixel screen gives 192, which is
				// raised to 210.
				target.boxHeight = MainCanvas.screenHeight / 5 << 2;
				target.boxWidth = MainCanvas.screenWidth - 30;
				if (target.boxWidth > 140) {
					target.boxWidth = 140;
				}

				if (target.boxHeight < 210) {
					target.boxHeight = 210;
				} else if (target.boxHeight > 280) {
					target.boxHeight = 280;
				}

				if (target.boxHeight < 210) {
					target.boxHeight = 210;
				} else if (target.boxHeight > 280) {
					target.boxHeight = 280;
				}

				target.boxWidth = 170;
				target.boxX = MainCanvas.screenWidth / 2 - target.boxWidth / 2;
				target.boxY = MainCanvas.screenHeight / 2 - target.boxHeight / 2;
				if (target.boxY < 20) {
					target.boxY = 20;
				}

				if (MainCanvas.compactLayout) {
					// Compact layouts pin the box to the top edge, overriding the centring above.
					target.boxY = 0;
				}
			} else {
				// Each field takes the line height plus 18 pixels on pointer devices or plus 25
				// otherwise. With a line height of 14 and two fields on a pointer device this
				// gives 64, before fps and padding are added.
				target.boxHeight = (ChatInput.getLineHeight()
						+ (MainCanvas.hasPointer ? 18 : 25)) * target.itemLabels.length + MainCanvas.fps;
				target.boxHeight += target.padding;
				target.boxX = MainCanvas.screenCenterX - target.boxWidth / 2;
				target.boxY = MainCanvas.screenHeight / 2 - target.boxHeight / 2 - MenuItem.itemWidth / 2;
			}

			for (i = 0; i < target.items.length; i++) {
				ChatInput.getLineHeight();
				// Field i sits at boxY + 8 + i * 46 + 15 + fps, so with boxY 100 and fps 0 the
				// second field starts at y 169. Fields are 20 pixels narrower than the box and
				// inset by 10 on the left.
				target.items[i] = new ChatInput(target.boxX + 10,
						target.boxY + 8 + i * 46 + target.selectedIndex + MainCanvas.fps,
						target.boxWidth - 20, ChatInput.getLineHeight() + (MainCanvas.hasPointer ? 8 : 2));
				target.items[i].setText("");
				boolean paused = GameUtils.paused;
				if (GameUtils.showHints) {
					// Labels appear as placeholders only when GameUtils.showHints is set.
					// colorIndex is set either way.
					target.items[i].placeholder = labels[i];
				}

				target.items[i].colorIndex = b[i];
			}

			// The title from the packet labels the button created with id 1. The second button is
			// created with id 0 and gets the close label on pointer devices.
			target.leftButton = new MenuItem(title, target, 1);
			if (MainCanvas.hasPointer) {
				target.leftButton.setOffset(target.boxX, target.boxY + target.boxHeight + 2);
			} else {
				// Without a pointer, the id 1 button becomes the right soft label and the id 0
				// button becomes the left one, and the first field starts focused.
				target.rightLabel = target.leftButton;
			}

			target.rightButton = new MenuItem("", target, 0);
			if (MainCanvas.hasPointer) {
				target.rightButton.label = Strings.closeLabel;
				target.rightButton.setOffset(target.boxX + target.boxWidth - MenuItem.itemHeight,
						target.boxY + target.boxHeight + 2);
			} else {
				target.rightButton.setOffset(0, MainCanvas.screenHeight - 20);
			}

			target.currentIndex = 0;
			target.captionWidth = Fonts.defaultFont.stringWidth(target.caption);
			target.rowHeight = 50;
			if (!MainCanvas.hasPointer) {
				target.rowHeight = 40;
				target.leftLabel = target.rightButton;
				target.leftLabel.label = Strings.closeLabel;
				target.items[target.currentIndex].setFocused(true);
				target.bottomLabel = target.items[target.currentIndex].menuItem;
			}

			target.subtitle = subtitleText;
			MainCanvas.settingsScreen.register();
			MainCanvas.mainMenu.cameraMode = 0;
		} catch (Exception exception) {
		}
	}

	/**
	 * Reads a flag byte, four shorts and a mode byte. Mode 0 copies them onto BattleScreen.player,
	 * mode 1 opens the main menu without using them, and any other mode does nothing.
	 */
	public static void updateStats(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s3 = packet.reader;
			byte flag = s3.input.readByte();
			packet2 = packet;
			s3 = packet.reader;
			short index = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			short level = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			short endIndex = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			short extra = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			byte mode = s3.input.readByte();
			if (mode == 0) {
				BattleScreen.player.stateFlag = flag;
				// setStats gets the four shorts in wire order, and the same values are also
				// written to the individual fields below.
				short[] s = new short[] { index, level, endIndex, extra };
				BattleScreen.player.setStats(s);
				BattleScreen.player.itemId = index;
				((Player2) BattleScreen.player).level = level;
				// endIndex is narrowed to a byte, so values above 127 wrap: 300 becomes 44.
				BattleScreen.player.qualityLevel = (byte) endIndex;
				BattleScreen.player.extra = extra;
			}

			if (mode == 1) {
				MainMenuScreen.getInstance().show();
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Reads a byte count followed by that many shorts into tileAliases, then clears world, unit, effect
	 * and image state without loading a new map.
	 */
	public static void resetWorld(Packet packet) {
        int i;
        try {
            // The count is a signed byte, so a negative value throws before assignment and tileAliases
            // keeps its old array. A read failing mid-loop leaves the later entries at zero.
            // Either way the reset below still runs.
            tileAliases = new short[packet.reader.input.readByte()];
            for (i = 0; i < tileAliases.length; i++) {
                tileAliases[i] = packet.reader.input.readShort();
            }
        } catch (Exception e) { }
        
        // A fresh LoadingScene is attached with started false and worldLoaded cleared. worldLoaded
        // stays false until loadWorld reaches its end.
        LoadingScene loading = new LoadingScene();
                    loading.attachTo(MainCanvas.mainMenu);
                    loading.started = false;
                    BattleScreen.worldLoaded = false;
                    MapManager.reset();
                    
        // Unit, enemy, effect, dialog and target references are dropped here, so no object from
        // the previous map remains in these lists.
        BattleScreen.menuUnit = null;
        BattleScreen.cityMode = false;
        PlayerUnit.paused = false;
        
        if (BattleScreen.enemies != null) {
            BattleScreen.enemies.items.removeAllElements();
        }
        
         MainCanvas.clearKeysHeld();
        MonsterSpawner.dataCache.clear();
        
        MainCanvas.activeDialog = null;               
        if (MainCanvas.mainMenu.units != null) {
            MainCanvas.mainMenu.units.items.removeAllElements();
        }
        
        if (Effects.effects != null) {
        	Effects.effects.items.removeAllElements();
        }
        
        if (Effects.effectPool != null) {
        	Effects.effectPool.items.removeAllElements();
        }
        
        BattleScreen.statusText = "";
        MainCanvas.mainMenu.target = null;
        // Resource
        ImageCache.clear();
        // All three ImageCache stores are emptied and BattleScreen.images is dropped. After this,
        // handleImageData finds no entry for any id and creates new ones.
        ImageCache.imageMap.clear();
        ImageCache.cache.clear();
        BattleScreen.images = null;
        MonsterSpawner.dataCache.clear();
        BattleScreen.effects.items.removeAllElements();
    }
    
    /**
     * Tears down the current map and builds the next one from the packet. The teardown repeats
     * much of resetWorld and also clears the packet cache, particles, effect groups, sounds,
     * message queue, banner and dialog. It then reads a skipped short, the player's tile position,
     * map id, status text, map bytes, the gate list, map flags, the image list, a state byte and
     * optional team fields. Everything sits in one try, so a failed read stops the build with
     * worldLoaded still false.
     */
    public static void loadWorld(Packet packet) {
        // Xoá dữ liệu cũ
        int i;
        try {
            // PacketCache is cleared before anything else, so even a packet that fails later
            // leaves it empty.
            PacketCache.cache.clear();
            
           MainCanvas.mainMenu.teamId = -1;
           MainCanvas.mainMenu.paused2 = false;
           
            MainCanvas.mainMenu.particles.items.removeAllElements();
            BattleScreen.effectGroups.items.removeAllElements();
     	   		SoundManager.releaseSfx();
    			SoundManager.stopMusic();
    			MainCanvas.mainMenu.messageQueue.items.removeAllElements();
    			
            BattleScreen.banner=null;
     	   MainCanvas.closeDialog();
     	   LoadingScene loading = new LoadingScene();
        loading.attachTo(MainCanvas.mainMenu);
        BattleScreen.worldLoaded = false;
        MapManager.reset();
        
        BattleScreen.menuUnit = null;
        BattleScreen.cityMode = false;
        PlayerUnit.paused = false;
        
        if (BattleScreen.enemies != null) {
            BattleScreen.enemies.items.removeAllElements();
        }
        
         MainCanvas.clearKeysHeld();
        MonsterSpawner.dataCache.clear();
        
        MainCanvas.activeDialog = null;               
        if (MainCanvas.mainMenu.units != null) {
            MainCanvas.mainMenu.units.items.removeAllElements();
        }
        
        if (Effects.effects != null) {
        	Effects.effects.items.removeAllElements();
        }
        
        if (Effects.effectPool != null) {
        	Effects.effectPool.items.removeAllElements();
        }
        
        BattleScreen.statusText = "";
        MainCanvas.mainMenu.target = null;
                // Skipped value
                packet.reader.input.readShort();
                
                // Lay toa do
                BattleScreen.player.x = (short) (packet.reader.input.readUnsignedByte() << 4);
                BattleScreen.player.y = (short) (packet.reader.input.readUnsignedByte() << 4);
                // Tile coordinates arrive as unsigned bytes and are multiplied by 16 to give
                // pixels, so tile 12 becomes 192. posX and posY are set to the same pixel values.
                BattleScreen.player.posX = BattleScreen.player.x;
                BattleScreen.player.posY = BattleScreen.player.y;
                
                MainCanvas.mainMenu.paused = false;
                BattleScreen.player.enabled = true;

                short mapId = packet.reader.input.readShort();
                // Chuỗi thông tin khu vực
                BattleScreen.statusText = packet.reader.input.readUTF();
                // Dữ liệu bản đồ
                short l = packet.reader.input.readShort();
                byte[] data = null;
                // A length of zero or below leaves data null, and loadMap then receives null.
                if (l > 0) {
                    data = new byte[l];                     
                    packet.reader.input.read(data);
                }
                
                // Tải bản đồ
                boolean synced = GameUtils.debugMode;
                MapManager.loadMap(mapId, data);
                
                BattleScreen.bulletSlots = null;
                // The gate count is a signed byte. A negative count throws here, which ends the
                // load before the loading scene is marked started.
                BattleScreen.bulletSlots = new BattleTarget[packet.reader.input.readByte()];
                for (i = 0; i < BattleScreen.bulletSlots.length; i++) {
                    BattleTarget t = new BattleTarget();
                    t.x = packet.reader.input.readShort();
                    t.y = packet.reader.input.readShort();
                    
                    // Gates are classified by their pixel position. With mapWidth 40 and mapHeight
                    // 30 the map is 640 by 480, the half line is x 320 and the side band is y
                    // 101..379. A gate at (100, 200) is side 0 with left 92 and top 182, and one
                    // at (500, 200) is side 1 with left 508. A gate at (300, 50) is side 2 with y
                    // lowered to 40 and top 50; one at (300, 450) is side 3 with top 430.
                    if (t.x <= ((MapManager.mapWidth << 4)/2) && (t.y>100 && t.y < (MapManager.mapHeight << 4)-100)) {
                            t.side = 0;
                            t.left = t.x - 8;
                            t.top = t.y - 18;
                            t.mode = 0;
                            t.dir = -1;
                        } else 
                        if (t.x > ((MapManager.mapWidth << 4)/2)  && (t.y>100 && t.y < (MapManager.mapHeight << 4)-100)) {
                            t.side = 1;
                            t.mode = 1;
                            t.left = t.x + 8;
                            t.top = t.y - 18;
                            t.dir = 1;
                        } else 
                        if (t.y < (MapManager.mapHeight << 4)/2) {
                            t.y -= 10;
                            t.side = 2;
                            t.mode = 2;
                            t.left = t.x;
                            t.top = t.y + 10;
                            t.step = -1;
                        } else 
                        {
                            t.side = 3;
                            t.mode = 2;
                            t.left = t.x;
                            t.top = t.y - 20;
                            t.step = 1;
                        }
                    
                    t.label = packet.reader.input.readUTF();                    
                    BattleScreen.bulletSlots[i] = t;
                }

                // mapReady and killCount2 follow the gate list directly. killCount2 is read as an
                // unsigned byte, 0..255.
                MapManager.mapReady = packet.reader.input.readBoolean();
                BattleScreen.killCount2 = packet.reader.input.readUnsignedByte();
                
                ImageCache.clear();
                
                // Each image is an id, a signed short size and that many bytes. A size of zero or
                // below stores nothing and reads no bytes, and the loop moves on to the next id.
                byte k = packet.reader.input.readByte();
                for (i = 0; i < k; i++) {
                	short imageId = packet.reader.input.readShort();
                	
                	int size = packet.reader.input.readShort();
                	
                	// Load image data
                	if (size > 0) {
                		byte[] idata = new byte[size];                
                		packet.reader.input.read(idata);                			 
                		ImageCache.put(imageId, idata);
                	}
                }
                
                // The state byte is read but the previous state is kept
                byte state = MapManager.loadState;
                MapManager.loadState = packet.reader.input.readByte();
                MapManager.loadState = state;

                MainCanvas.mainMenu.isDragging = false;
                
                BattleScreen.player.resetState();
                BattleScreen.player.mapLayer = 0;
                BattleScreen.player.path = null;
    			
                // The player is re-added after the unit list was emptied above, so it is the first
                // unit this method puts into the new map's list.
                MainCanvas.mainMenu.units.add(BattleScreen.player);
    			int nearestIndex=0;
                
                // Turn the player according to the nearest gate when arriving from another map
                if (BattleScreen.bulletSlots != null && BattleScreen.bulletSlots.length > 0 && BattleScreen.cityMode != true && BattleScreen.lastMapId!=(short)(-1) && BattleScreen.lastMapId!=MapManager.mapId) {
                	
                	// Picks the gate nearest the player. The strict comparison keeps the earlier
                	// gate when two are equally near.
                	int minDistance=10000000;
                	for (int n=0;n<BattleScreen.bulletSlots.length;n++) {
                	    if (Geometry.distance(BattleScreen.player.x, BattleScreen.player.y, BattleScreen.bulletSlots[n].x, BattleScreen.bulletSlots[n].y)<minDistance) {
                			minDistance=Geometry.distance(BattleScreen.player.x, BattleScreen.player.y, BattleScreen.bulletSlots[n].x, BattleScreen.bulletSlots[n].y);
                            nearestIndex=n;
	                      }
					}
					// Maps the gate side to a facing: side 0 gives 3, side 1 gives 2, side 2 gives
					// 0 and any other side gives 1.
					int side = BattleScreen.bulletSlots[nearestIndex].side;
					((Player2) BattleScreen.player).direction2 = (short)(side == 0? 3: side == 1? 2: side==2? 0: 1);                       
					short startX = BattleScreen.player.x;
					short startY = BattleScreen.player.y;
					if (((Player2) BattleScreen.player).direction2 == 2) {
						short edge = BattleScreen.player.x;
					}
					else 
					if (((Player2) BattleScreen.player).direction2 == 3) {
						short edge = BattleScreen.player.x;
					}
					else
					if (((Player2) BattleScreen.player).direction2 == 1) {
						short edge = BattleScreen.player.y;
					}
					else 
					if (((Player2) BattleScreen.player).direction2 == 0) {
						short edge = BattleScreen.player.y;
					}
				}        
                // Stored after the facing check, so on the next load the check compares against
                // the map loaded now.
                BattleScreen.lastMapId=MapManager.mapId;
                
                loading.started = true;
                BattleScreen.worldLoaded = true;
                BattleScreen.player.hitFlag = 1;
                
                //sound
                if (MapManager.mapId != 0) {
                	
                	// Map 0 gets no music. Otherwise the track follows tileSheetId: sheet 0 gives
                	// track 1 except on maps 56 and 34, and sheets 5, 4, 3 and 6 give tracks 2, 3,
                	// 4 and 6. Sheet 0 on maps 56, 34, 58 or 35 then plays track 5, so maps 58 and
                	// 35 start track 1 and immediately switch to 5.
                	if (MapManager.tileSheetId == 0 && MapManager.mapId != 56 && MapManager.mapId != 34) {
            			SoundManager.playMusic(1, SoundManager.musicVolume, true);
            		}
                	
            		if (MapManager.tileSheetId == 5 ) {
            			SoundManager.playMusic(2, SoundManager.musicVolume, true);
            		}
            		
					if (MapManager.tileSheetId == 4 ) {
						SoundManager.playMusic(3, SoundManager.musicVolume, true);
	                    
            		}
					
					if (MapManager.tileSheetId == 3 ) {
						SoundManager.playMusic(4, SoundManager.musicVolume, true);
            		}
					
					if (MapManager.tileSheetId == 6 ) {
						SoundManager.playMusic(6, SoundManager.musicVolume, true);
            		}
					
					if (MapManager.tileSheetId == 0  && (MapManager.mapId == 56 || MapManager.mapId == 34 || MapManager.mapId == 58  || MapManager.mapId == 35)) {
						SoundManager.playMusic(5, SoundManager.musicVolume, true);
					}
				}
               
                	// Team id and the paused2 flag are optional trailing fields. When absent they
                	// fall back to -1 and false, the same values set at the start of the method.
                	try {
                		MainCanvas.mainMenu.teamId = packet.reader.input.readInt();
                		MainCanvas.mainMenu.paused2 = packet.reader.input.readBoolean();
                	} catch (Exception e2) {
                		MainCanvas.mainMenu.teamId = -1;
                		MainCanvas.mainMenu.paused2 = false;
                	}
                
                	// With paused2 set, six Battler particles start beyond the map's pixel width,
                	// offset by nextRange(50, 100). Each starts on a random row at y = 70 + 16 *
                	// nextInt(mapHeight).
                	if(MainCanvas.mainMenu.paused2){
                		BattleScreen scr=MainCanvas.mainMenu;
                		for (int i1=0;i1<6;i1++) {
	            			Battler particle=new Battler(((MapManager.mapWidth << 4))+BattleScreen.random.nextRange(50, 100),70+16*BattleScreen.random.nextInt(MapManager.mapHeight),BattleScreen.random.nextRange(1, 3),BattleScreen.random.nextInt(2));
	            			scr.particles.add(particle);
	            		}
                	}
        } catch (Exception e) { }
    }
    
    /**
     * Moves a known unit toward the position in the packet, or creates the unit when it is
     * unknown. Wire order: type byte, subtype, id, x and y shorts, then direction and state bytes.
     * A name is read as well, but only for a newly created unit whose objectType is above 2.
     */
    public static void applyEntityUpdate(Packet packet) {
        try {
            // Doi tuong cap nhat thong tin
            byte entType = packet.reader.input.readByte();
            
            // Cap nhat vi tri
            short entSubType = packet.reader.input.readShort();
            short entId = packet.reader.input.readShort();
            short entX = packet.reader.input.readShort();
            short entY = packet.reader.input.readShort();
            byte entDir = packet.reader.input.readByte();
            byte entState = packet.reader.input.readByte();
            Sprite myUnit = MainCanvas.mainMenu.findUnit(entId, entType);
            if (myUnit != null) {
                // The player's own path is cleared so that the server position replaces any walk
                // in progress.
                if (myUnit.equals(BattleScreen.player)) {
                    BattleScreen.player.path = null;
                }
                
                myUnit.setTargetPos(entX, entY);
                myUnit.setDirection(entDir);                
            } else {
                // Tạo doi tượng
                myUnit = BattleScreen.createUnit(entType, entSubType, entId, entX, entY, entDir);
                // State and name apply only to newly created units with objectType above 2, which
                // are handled as ItemEntry. For every other case no name is read.
                if (myUnit != null && myUnit.objectType > 2) {
                    myUnit.setFlag(entState);
                    ((ItemEntry)myUnit).name = packet.reader.input.readUTF();
                }
                
                if (myUnit != null) {
                    MainCanvas.mainMenu.units.add(myUnit);
                }

                // A new unit of type 1 with subtype 88 becomes both the last focus and the current
                // target.
                if (entSubType == 88 && myUnit != null
                        && entType == 1) {
                    BattleScreen.lastFocus = myUnit;
                    MainCanvas.mainMenu.target = myUnit;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies an area skill. Each listed target is looked up, its hp is set and its damage is
     * recorded. Wire order: attacker id, skill index, target count, then per target an id, damage
     * and new hp, then an int stored as the player's mp and a skill id. Other attackers play the
     * skill from dataGroups; for the player, the active skill animation or floating numbers show
     * the damage.
     */
    public static void areaAttack(Packet packet) {
        try {
            short attackerId = packet.reader.input.readShort();
            BaseSprite attacker = MainCanvas.mainMenu.findUnitById(attackerId);
            byte skillIndex = packet.reader.input.readByte();
            byte targetCount = packet.reader.input.readByte();
            ObjectList targets = new ObjectList();
            // A negative count throws here, and the packet is dropped before any target changes.
            int[] damages = new int[targetCount];

            Monster target;
            for (int i = 0; i < targetCount; ++i) {
                short targetId = packet.reader.input.readShort();
                int damage = packet.reader.input.readInt();
                int newHp = packet.reader.input.readInt();
                // Area targets are resolved as buildings, not units. Targets not found are skipped,
                // so damages[i] is the damage of targets.get(i).
                if ((target = MainCanvas.mainMenu.findBuildingById(targetId)) != null) {
                    target.setHp(newHp);
                    damages[targets.size()] = damage;
                    targets.add(target);
                }
            }

            int expGain = packet.reader.input.readInt();
            byte skillId = packet.reader.input.readByte();
            // An unknown attacker returns only after every target was read, so target hp changes
            // still apply.
            if (attacker == null) {
                return;
            }

            if (attacker.objectId != BattleScreen.player.objectId) {
                ObjectList types = MainCanvas.mainMenu.dataGroups;
                // The skill data is dataGroups[attacker.unitType][skillIndex]. Its parts and value
                // drive applyHits together with the aligned damages.
                BuildingData data = (BuildingData) ((ObjectList) types.get(attacker.unitType)).get(skillIndex);
                attacker.applyHits(targets, data.parts, data.value, damages);
                return;
            }

            if (attacker.objectId == BattleScreen.player.objectId) {
                // set when the player's active skill shows the damage itself
                boolean handledBySkill = false;
                Choice pendingChoice;
                // A pending choice uses up one count per attack. A count of 1 drops to 0, which
                // clears the pending choice, level and flag index, so the next attack skips this
                // block.
                if (PlayerUnit.pending != null && PlayerUnit.level != -1
                        && (pendingChoice = (Choice) BattleScreen.player.items.get(PlayerUnit.level)) != null) {
                    --pendingChoice.count;
                    if (pendingChoice.count <= 0) {
                        pendingChoice.count = 0;
                        MainCanvas.mainMenu.flagIndex = -1;
                        PlayerUnit.pending = null;
                        PlayerUnit.level = -1;
                    }
                }

                // When the skill id matches the player's active skill, the damages are handed to
                // that skill and its animation advances. Once allEffectsDone reports true, the
                // numbers are shown here instead.
                if (BattleScreen.player.type != null && skillId == BattleScreen.player.type.type) {
                    BattleScreen.player.type.damages = damages;
                    handledBySkill = true;
                    BattleScreen.player.type.advanceAnimation();
                    if (BattleScreen.player.type.allEffectsDone()) {
                        handledBySkill = false;
                    }
                }

                // Skill index 6 while direction3 equals PlayerUnit.stepB always shows the floating
                // numbers.
                if (BattleScreen.player.direction3 == PlayerUnit.stepB && skillIndex == 6) {
                    handledBySkill = false;
                }

                if (!handledBySkill) {
                    for (int i = 0; i < targets.size(); ++i) {
                        if ((target = (Monster) targets.get(i)) != null) {
                            // Each number floats 40 pixels above its target, so a target at y 200
                            // shows "- 35" at y 160.
                            MainCanvas.mainMenu.addMessage((new StringBuilder("- ").append(damages[i])).toString(), 0, target.x, target.y - 40, 1, -2);
                        }
                    }
                }

                // The mp update happens only when at least one target was found.
                if (targets.size() > 0) {
                    BattleScreen.player.mp = expGain;
                    return;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Follows the same flow as areaAttack, but targets are looked up as type 0 units and flashed,
     * and the packet carries the player's hp2 ahead of the mp value. There is no pending-choice
     * step and no skill-index-6 rule. hp2 and mp are applied only when the player hit at least one
     * target.
     */
    public static void singleAttack(Packet packet) {
        try {
            short attackerId = packet.reader.input.readShort();
            BaseSprite attacker = MainCanvas.mainMenu.findUnitById(attackerId);
            byte skillIndex = packet.reader.input.readByte();
            byte targetCount = packet.reader.input.readByte();
            ObjectList targets = new ObjectList();
            (new StringBuilder("ng tan cong: ")).append(attackerId);
            int[] damages = new int[targetCount];

            for (int i = 0; i < targetCount; ++i) {
                short targetId = packet.reader.input.readShort();
                int damage = packet.reader.input.readInt();
                int newHp = packet.reader.input.readInt();
                Sprite target;
                if ((target = MainCanvas.mainMenu.findUnit(targetId, 0)) != null) {
                    target.setHp(newHp);
                    target.setFlashed(true);
                    damages[targets.size()] = damage;
                    targets.add(target);
                }
            }

            int hp2 = packet.reader.input.readInt();
            int expGain = packet.reader.input.readInt();
            byte skillId = packet.reader.input.readByte();
            // As in areaAttack, an unknown attacker returns after the targets were already
            // updated.
            if (attacker == null) {
                return;
            }

            if (attacker.objectId != BattleScreen.player.objectId) {
                ObjectList types = MainCanvas.mainMenu.dataGroups;
                BuildingData data = (BuildingData) ((ObjectList) types.get(attacker.unitType)).get(skillIndex);
                attacker.applyHits(targets, data.parts, data.value, damages);
                return;
            }

            if (attacker.objectId == BattleScreen.player.objectId && targets.size() > 0) {
                BattleScreen.player.hp2 = hp2;
                BattleScreen.player.mp = expGain;
                // set when the player's active skill shows the damage itself
                boolean handledBySkill = false;
                if (BattleScreen.player.type != null && skillId == BattleScreen.player.type.type) {
                    BattleScreen.player.type.damages = damages;
                    handledBySkill = true;
                    BattleScreen.player.type.advanceAnimation();
                    if (BattleScreen.player.type.allEffectsDone()) {
                        handledBySkill = false;
                    }
                }

                if (!handledBySkill) {
                    for (int i = 0; i < targets.size(); ++i) {
                        Sprite target;
                        if ((target = (Sprite) targets.get(i)) != null) {
                            MainCanvas.mainMenu.addMessage((new StringBuilder("- ")).append(damages[i]).toString(), 0, target.x, target.y - 40, 1, -2);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a skill owned by a building-type monster. Mode 1 reads an ignored int, a unit type,
     * the targets and an attack type, then updates target hp and starts the owner's attack. Mode 0
     * resets the owner by clearing its knockback and target and either returning it to its spawn
     * point or setting mapLayer 7. Any other mode reads nothing after the owner id.
     */
    public static void handleSkillUse(Packet packet) {
        try {
            byte mode = packet.reader.input.readByte();
            short ownerId = packet.reader.input.readShort();
            if (mode == 1) {
                packet.reader.input.readInt();
                byte unitType = packet.reader.input.readByte();
                byte targetCount = packet.reader.input.readByte();
                ObjectList targets = new ObjectList();
                int[] damages = new int[targetCount];

                for (int i = 0; i < targetCount; ++i) {
                    short targetId = packet.reader.input.readShort();
                    int damage = packet.reader.input.readInt();
                    int newHp = packet.reader.input.readInt();
                    Sprite target;
                    // unitType from the packet is used as the lookup type for every target.
                    if ((target = MainCanvas.mainMenu.findUnit(targetId, unitType)) != null) {
                        target.setHp(newHp);
                        if (target.equals(BattleScreen.player) && damage > 0) {
                            // A positive hit on the player triggers the damage flash and sets
                            // medalType to 2.
                            MainCanvas.mainMenu.damageFlash = 2;
                            MainCanvas.mainMenu.medalType = 2;
                        }

                        // Only positive damage is recorded. A target hit for 0 is still added and
                        // its slot in damages stays 0, which keeps the two lists aligned.
                        if (damage > 0) {
                            damages[targets.size()] = damage;
                        }

                        targets.add(target);
                    }
                }

                byte attackType = packet.reader.input.readByte();
                Monster owner;
                if ((owner = MainCanvas.mainMenu.findBuildingById(ownerId)) != null) {
                    owner.setTargets(targets);
                    owner.startAttack(attackType);
                    // The owner gets its own copy of damages, sized to the full packet count even
                    // when some targets were not found.
                    owner.damages = new int[damages.length];

                    for (int i = 0; i < owner.damages.length; ++i) {
                        owner.damages[i] = damages[i];
                    }
                }
            }

            Monster owner;
            if (mode != 0 || (owner = MainCanvas.mainMenu.findBuildingById(ownerId)) == null) {
                return;
            }

            owner.knockY2 = 0;
            owner.knockX2 = 0;
            owner.target2 = null;
            // Owners on mapLayer 8, 1 or 5 keep both their layer and their position.
            if (owner.mapLayer != 8 && owner.mapLayer != 1 && owner.mapLayer != 5) {
                // too far from its spawn point: jump there instead of walking
                if (Geometry.distance(owner.x, owner.y, owner.spawnX, owner.spawnY) > 50) {
                    // Effect 81 plays at the old position and again at the spawn point.
                    game.effects.Effects.spawnEffect(owner.x, owner.y, 81);
                    owner.x = owner.spawnX;
                    owner.y = owner.spawnY;
                    owner.mapLayer = 0;
                    game.effects.Effects.spawnEffect(owner.x, owner.y, 81);
                    return;
                }
                // An owner within 50 of its spawn point stays where it is and gets mapLayer 7.
                owner.mapLayer = 7;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the player's villager records according to a header byte. Header 0 replaces all, 1
     * adds one, 2 updates one, 3 moves a slot and resets game state, and 4 refreshes only
     * timestamp, revision and seed. Each villager record is laid out as id, type, price, relation,
     * name, marked, shade, sprite id, housing, two booleans, rank and level. These are followed by
     * an item count, that many (short, byte, int, int) items and a seaLevel byte.
     */
    public static void readWorldState(Packet p)
    {
        try
        {
            byte header = p.reader.input.readByte();
            
            if (header == 0) // whole villager list, then player state
            {
                short players = p.reader.input.readShort();
                
                // A negative count throws on allocation and leaves the player's villagers
                // untouched.
                ItemEntry[] villagers = new ItemEntry[players];
                
                for (int i = 0; i < players; i++)
                {
                    ItemEntry villager = new ItemEntry();
                        villager.objectId = p.reader.input.readShort();
                        villager.objectType = p.reader.input.readByte();
                        villager.price = p.reader.input.readShort();
                        villager.relation = p.reader.input.readByte();
                        villager.name = p.reader.input.readUTF();
                        villager.marked = p.reader.input.readByte();
                        villager.shade = p.reader.input.readByte();
                        villager.spriteId = p.reader.input.readShort();
                        villager.housing = p.reader.input.readByte();
                        villager.isMale = p.reader.input.readBoolean();
                        villager.isAdult = p.reader.input.readBoolean();
                        villager.rank = p.reader.input.readInt();
                        villager.level = p.reader.input.readInt();
                        
                        final byte count = p.reader.input.readByte();
                        
                        for (int j = 0; j < count; j++)
                        {
                            Choice item = new Choice();
                                item.itemIndex = p.reader.input.readShort();
                                item.flags = p.reader.input.readByte();
                                item.count = p.reader.input.readInt();
                                item.extra = p.reader.input.readInt();

                            villager.items.add(item);
                        }

                        villager.seaLevel = p.reader.input.readByte();
                        
                    villagers[i] = villager;
                }

                // setVillagers runs only after these three fields are read, so a truncated packet
                // replaces nothing.
                BattleScreen.player.timestamp   =   p.reader.input.readLong();
                BattleScreen.player.revision    =   p.reader.input.readInt();
                BattleScreen.player.seed        =   p.reader.input.readInt();
                
                BattleScreen.player.setVillagers(villagers);
            }
            else if (header == 1) // one villager added
            {
                ItemEntry villager = new ItemEntry();
                    villager.objectId = p.reader.input.readShort();
                    villager.objectType = p.reader.input.readByte();
                    villager.price = p.reader.input.readShort();
                    villager.relation = p.reader.input.readByte();
                    villager.name = p.reader.input.readUTF();
                    villager.marked = p.reader.input.readByte();
                    villager.shade = p.reader.input.readByte();
                    villager.spriteId = p.reader.input.readShort();
                    villager.housing = p.reader.input.readByte();
                    villager.isMale = p.reader.input.readBoolean();
                    villager.isAdult = p.reader.input.readBoolean();
                    villager.rank = p.reader.input.readInt();
                    villager.level = p.reader.input.readInt();
                    
                    final byte count = p.reader.input.readByte();
                    
                    for (int j = 0; j < count; j++)
                    {
                        Choice item = new Choice();
                            item.itemIndex = p.reader.input.readShort();
                            item.flags = p.reader.input.readByte();
                            item.count = p.reader.input.readInt();
                            item.extra = p.reader.input.readInt();

                        villager.items.add(item);
                    }

                    villager.seaLevel = p.reader.input.readByte();

                BattleScreen.player.addVillager(villager);
            }
            else if (header == 2) // one villager updated
            {
                ItemEntry villager = new ItemEntry();
                    villager.objectId = p.reader.input.readShort();
                    villager.objectType = p.reader.input.readByte();
                    villager.price = p.reader.input.readShort();
                    villager.relation = p.reader.input.readByte();
                    villager.name = p.reader.input.readUTF();
                    villager.marked = p.reader.input.readByte();
                    villager.shade = p.reader.input.readByte();
                    villager.spriteId = p.reader.input.readShort();
                    villager.housing = p.reader.input.readByte();
                    villager.isMale = p.reader.input.readBoolean();
                    villager.isAdult = p.reader.input.readBoolean();
                    villager.rank = p.reader.input.readInt();
                    villager.level = p.reader.input.readInt();
                    
                    final byte count = p.reader.input.readByte();
                    
                    for (int j = 0; j < count; j++)
                    {
                        Choice item = new Choice();
                            item.itemIndex = p.reader.input.readShort();
                            item.flags = p.reader.input.readByte();
                            item.count = p.reader.input.readInt();
                            item.extra = p.reader.input.readInt();

                        villager.items.add(item);
                    }

                    villager.seaLevel = p.reader.input.readByte();

                BattleScreen.player.updateVillager(villager);
            }
            else if (header == 3) // slot change, player state, then game state reset
            {
                final byte from = p.reader.input.readByte();
                final byte to   = p.reader.input.readByte();

                // from is widened to a short, while to is passed as the byte read.
                BattleScreen.player.setSlot((short) from, to);
                
                BattleScreen.player.timestamp   = p.reader.input.readLong();
                BattleScreen.player.revision    = p.reader.input.readInt();
                BattleScreen.player.seed        = p.reader.input.readInt();
                
                // GameState is reset only after the slot change and the player fields have been
                // applied.
                final GameState gs = GameState.getInstance();
                    gs.reset();

                MainCanvas.clearDialog();
            }
            else if (header == 4) // player state only
            {
                BattleScreen.player.timestamp   =   p.reader.input.readLong();
                BattleScreen.player.revision    =   p.reader.input.readInt();
                BattleScreen.player.seed        =   p.reader.input.readInt();
            }
        }
        catch (Exception e) { }
    }
    
    /**
     * Finds the first menu sprite whose objectId equals the id and whose objectType equals the
     * type, then acts on it according to the type. If no sprite matches, nothing changes.
     */
    public static void removeEntity(Packet p)
    {
        try
        {
            final short id = p.reader.input.readShort();
            final byte type = p.reader.input.readByte();
            
            // size is taken once before the loop. This works because the loop returns at the first
            // match and never changes the list.
            final int size = MainCanvas.mainMenu.units.size();
            
            for (int i = 0; i < size; i++)
            {
                Sprite sprite = (Sprite)(MainCanvas.mainMenu.units.get(i));
                
                if (sprite.objectId != id || sprite.objectType != type) continue;

                // Type 1 clears the unit's target, type 0 stops dragging and clears its tooltip,
                // and any other type sets active, the same flag handleUnitDeath sets.
                if (type == 1)
                {
                    sprite.setTarget((Sprite) null);
                }
                else if (type == 0)
                {
                    MainCanvas.mainMenu.isDragging = false;
                    sprite.clearTooltip();
                }
                else
                {
                    sprite.active = true;
                }

                return;
            }
        }
        catch (Exception e) { }
    }


    /**
     * Resets a building-type monster from a spawn record when the world is loaded. Wire order: id,
     * x, y, spawn x, spawn y, hp, icon byte, level byte, mp, full hp, attackable flag, team byte
     * and boss flag, then optional move mode, label offset and label. When the world is not loaded
     * or the id is unknown, the record is read and dropped.
     */
    public static void handleEntityUpdate(Packet packet) {
        try {
            SpawnInfo info = new SpawnInfo();
            info.id = packet.reader.input.readShort();
            info.x = packet.reader.input.readShort();
            info.y = packet.reader.input.readShort();
            info.spawnX = packet.reader.input.readShort();
            info.spawnY = packet.reader.input.readShort();
            info.hp = packet.reader.input.readInt();
            info.icon = (short) packet.reader.input.readByte();
            info.level = packet.reader.input.readByte();
            info.mp = packet.reader.input.readInt();
            info.fullHp = packet.reader.input.readInt();
            info.canBeAttacked = packet.reader.input.readBoolean();
            info.team = packet.reader.input.readByte();
            info.bossFlag = packet.reader.input.readBoolean();
            // The three trailing fields are optional. From the first missing one onward, the
            // fields keep the values SpawnInfo starts with.
            try {
                info.moveMode = packet.reader.input.readByte();
                info.labelOffset = packet.reader.input.readShort();
                info.label = packet.reader.input.readUTF();
            } catch (Exception ex) {
            }
            Monster mon;
            if (BattleScreen.worldLoaded && (mon = MainCanvas.mainMenu.findBuildingById(info.id)) != null) {
                ((Player2) mon).fullHp = info.fullHp;
                mon.spawnX = info.spawnX;
                mon.spawnY = info.spawnY;
                mon.anchorX = info.spawnX;
                mon.anchorY = info.spawnY;
                ((Sprite) mon).x = info.x;
                ((Sprite) mon).y = info.y;
                // The hp from the packet sets both maxHp and hp2.
                mon.maxHp = mon.hp2 = info.hp;
                ((Player2) mon).level = info.level;
                mon.tick = 0;
                mon.knockX2 = 0;
                mon.knockY2 = 0;
                mon.iconId = (short) (byte) info.icon;
                mon.fixed = true;
                ((Sprite) mon).x = info.spawnX;
                ((Sprite) mon).y = info.spawnY;
                // Home copies the spawn point, which is also the position the monster ends at,
                // since the spawn coordinates overwrite x and y just above.
                mon.homeX = ((Sprite) mon).x;
                mon.homeY = ((Sprite) mon).y;
                mon.canBeAttacked = info.canBeAttacked;
                ((Player2) mon).team = info.team;
                mon.bossFlag = info.bossFlag;
                // Teams 3 and 1 rebuild the display name from name2 plus a suffix. Other teams
                // keep their current name.
                if (((Player2) mon).team == 3) {
                    ((Player2) mon).name = String.valueOf(mon.name2) + " " + ButtonImages.eliteSuffix;
                }
                if (((Player2) mon).team == 1) {
                    ((Player2) mon).name = String.valueOf(mon.name2) + " " + ButtonImages.allySuffix;
                }
                // A monster arriving with hp 0 or less is marked dead on layer 8. expireAt is set
                // to now plus fullHp milliseconds, so a fullHp of 3000 expires it 3 seconds later.
                if (mon.hp2 <= 0) {
                    mon.hp2 = 0;
                    mon.mapLayer = 8;
                    mon.expireAt = System.currentTimeMillis() + ((Player2) mon).fullHp;
                    mon.dead = true;
                }
                mon.moveMode = info.moveMode;
                mon.labelOffset = info.labelOffset;
                mon.label = info.label;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the player's full state: identity and vitals, inventory, flags, titles, bonuses, icon
     * image, skills, quick slots, companion, tile data and two index/value tables. The nickname is
     * saved to RmsStore, and the quick slots are sent back to the server once applied. All reads
     * run in one try, so a failure stops at the failing field with the earlier ones already
     * applied.
     */
    public static void loadGameState(Packet packet) {
        try {
            // The icon and boss item are cleared first, so a packet without items 86, 87 or 88
            // leaves none of them set.
            MainCanvas.mainMenu.itemIcon = -1;
            PlayerUnit.bossMonster = null;
            PlayerUnit.bossIndex = -1;
            BattleScreen.player.objectId = packet.reader.input.readShort();
            BattleScreen.player.name = packet.reader.input.readUTF();
            RmsStore.save(RmsStore.nickKey, BattleScreen.player.name);
            BattleScreen.player.hp2 = packet.reader.input.readInt();
            BattleScreen.player.maxHp = packet.reader.input.readInt();
            BattleScreen.player.mp = packet.reader.input.readInt();
            BattleScreen.player.maxMp = packet.reader.input.readInt();
            BattleScreen.player.mode = packet.reader.input.readByte();
            // In play again: the -1 the login screen set (party unavailable) ends.
            BattleScreen.player.fullHp = 1000;
            PlayerUnit.items.clear();
            int invCount = packet.reader.input.readByte();
            // Inventory items use the same (short index, byte flags, int count, int extra) layout
            // as villager choices.
            for (int idx = 0; idx < invCount; idx++) {
                Choice it = new Choice();
                it.itemIndex = packet.reader.input.readShort();
                it.flags = packet.reader.input.readByte();
                it.count = packet.reader.input.readInt();
                it.extra = packet.reader.input.readInt();
                PlayerUnit.items.add(it);
                // The first owned item 86, 87 or 88 picks the special icon
                if (MainCanvas.mainMenu.itemIcon == -1 && it.count > 0) {
                    // For items [86 with count 0, 87 with count 2, 88 with count 1], item 86 is
                    // skipped because it has no count. Item 87 at index 1 wins, giving icon 319 +
                    // itemIconBase.
                    if (it.itemIndex == 86) {
                        // The icon is item icon 318, 319 or 320 (offsets from itemIconBase).
                        MainCanvas.mainMenu.itemIcon = (short) (318 + ChunkManager.itemIconBase);
                        PlayerUnit.bossMonster = it;
                        PlayerUnit.bossIndex = (short) idx;
                    } else if (it.itemIndex == 87) {
                        MainCanvas.mainMenu.itemIcon = (short) (319 + ChunkManager.itemIconBase);
                        PlayerUnit.bossMonster = it;
                        PlayerUnit.bossIndex = (short) idx;
                    } else if (it.itemIndex == 88) {
                        MainCanvas.mainMenu.itemIcon = (short) (320 + ChunkManager.itemIconBase);
                        PlayerUnit.bossMonster = it;
                        PlayerUnit.bossIndex = (short) idx;
                    }
                }
            }
            int flagCount = packet.reader.input.readByte();
            BaseSprite.activeFlags = new byte[flagCount];
            // activeCount counts the positive flags, so flags 1, 0, 2, -1 give 2.
            BaseSprite.activeCount = 0;
            for (int fi = 0; fi < flagCount; fi++) {
                BaseSprite.activeFlags[fi] = packet.reader.input.readByte();
                if (BaseSprite.activeFlags[fi] > 0) {
                    BaseSprite.activeCount++;
                }
            }
            BattleScreen.player.iconId = packet.reader.input.readShort();
            BattleScreen.player.bonusStat = packet.reader.input.readShort();
            int titleCount = packet.reader.input.readByte();
            ItemEntry.titles = new String[titleCount];
            for (int ti = 0; ti < titleCount; ti++) {
                ItemEntry.titles[ti] = packet.reader.input.readUTF();
            }
            // The six shorts after the threshold byte are static BaseSprite fields, so the values
            // are stored once at class level rather than on each sprite.
            PlayerUnit.threshold = packet.reader.input.readByte();
            BaseSprite.timeLeft = packet.reader.input.readShort();
            BaseSprite.delay = packet.reader.input.readShort();
            BaseSprite.speedMul = packet.reader.input.readShort();
            BaseSprite.rangeBonus = packet.reader.input.readShort();
            BaseSprite.powerBonus = packet.reader.input.readShort();
            BaseSprite.defenseBonus = packet.reader.input.readShort();
            BattleScreen.player.cooldown = packet.reader.input.readShort();
            short imgLen = packet.reader.input.readShort();
            // A positive image length decodes a new BattleScreen.icon and turns showTimer on.
            // Otherwise showTimer is off and cameraLag is cleared, while the previous icon object
            // stays.
            if (imgLen > 0) {
                byte[] imgData = new byte[imgLen];
                for (int bi = 0; bi < imgLen; bi++) {
                    imgData[bi] = packet.reader.input.readByte();
                }
                BattleScreen.icon = Image.createImage(imgData, 0, imgData.length);
            }
            BattleScreen.showTimer = false;
            if (imgLen > 0) {
                BattleScreen.showTimer = true;
            }
            if (!BattleScreen.showTimer) {
                BattleScreen.cameraLag = null;
            }
            BattleScreen.bombCount = 0;
            BattleScreen.player.speed = (short) packet.reader.input.readByte();
            int skillCount = packet.reader.input.readByte();
            for (int si = 0; si < skillCount; si++) {
                byte skillId = packet.reader.input.readByte();
                // Skill ids are bounds-checked against both arrays that readGameConfig sizes. An
                // id out of range is read and ignored.
                if (skillId >= 0 && skillId < app.game.MenuScreen.soundSelected.length && skillId < app.game.MenuScreen.soundOn.length) {
                    app.game.MenuScreen.soundSelected[skillId] = true;
                    app.game.MenuScreen.soundOn[skillId] = true;
                }
            }
            MainCanvas.clearFrameInput();
            BattleScreen.player.lastAttackId = packet.reader.input.readShort();
            BattleScreen.player.stepTimer = packet.reader.input.readShort();
            BattleScreen.player.stageIndex = packet.reader.input.readByte();
            BattleScreen.player.stageName = packet.reader.input.readUTF();
            int nameCount = packet.reader.input.readByte();
            PlayerUnit.names = new String[nameCount];
            for (int ni = 0; ni < nameCount; ni++) {
                PlayerUnit.names[ni] = packet.reader.input.readUTF();
            }
            // Slots are loaded from storage only once, until the login screen resets loginPending.
            if (!LoginScreen.loginPending) {
                PlayerUnit.loadSlots();
                LoginScreen.loginPending = true;
            }
            int slotCount = packet.reader.input.readByte();
            for (int qi = 0; qi < slotCount; qi++) {
                byte slotVal = packet.reader.input.readByte();
                // Negative slot values and slots beyond PlayerUnit.slots are skipped. A missing
                // QuickSlot is created before it is filled.
                if (slotVal >= 0 && qi < PlayerUnit.slots.length) {
                    if (PlayerUnit.slots[qi] == null) {
                        PlayerUnit.slots[qi] = new QuickSlot(qi);
                    }
                    // releaseSlot runs before select. The slot is marked as an item when the
                    // building entry's type is KIND_TARGET.
                    PlayerUnit.releaseSlot(slotVal);
                    BuildingData slotItem = (BuildingData) BattleScreen.buildingList.get(slotVal);
                    boolean isItem = false;
                    if (slotItem != null && slotItem.type == BuildingData.KIND_TARGET) {
                        isItem = true;
                    }
                    PlayerUnit.slots[qi].select(slotVal, isItem);
                }
            }
            // Slots are sent back before the remaining fields are read, so a later read failure
            // does not prevent this send.
            PacketSender.getInstance().sendQuickSlots();
            BattleScreen.player.targetId = packet.reader.input.readShort();
            boolean hasSkill = false;
            try {
                // hasSkill, companionId, targetId2 and offsetVal are optional, and each falls back
                // to false or -1 when missing.
                hasSkill = packet.reader.input.readBoolean();
            } catch (Exception ex) {
            }
            BattleScreen.player.ready = hasSkill;
            short companionId = -1;
            try {
                companionId = packet.reader.input.readShort();
            } catch (Exception ex) {
            }
            Sprite companion = BattleScreen.findPetById(BattleScreen.player.objectId);
            // The companion is keyed by the player id. It is created or retargeted when an id
            // is sent, and removed when the id is -1.
            if (companionId != -1) {
                if (companion == null) {
                    MonsterActor newUnit = new MonsterActor(BattleScreen.player, companionId);
                    MainCanvas.mainMenu.units.add(newUnit);
                } else {
                    companion.setCode(companionId);
                }
            } else if (companion != null) {
                MainCanvas.mainMenu.units.remove(companion);
            }
            short targetId2 = -1;
            try {
                targetId2 = packet.reader.input.readShort();
            } catch (Exception ex) {
            }
            BattleScreen.player.targetId2 = targetId2;
            // Tile data is a byte count followed by that many bytes. The count is signed, so a
            // negative value throws here.
            BattleScreen.player.tileData = new byte[packet.reader.input.readByte()];
            packet.reader.input.read(BattleScreen.player.tileData);
            // Only the value 1 counts as on, and it takes effect only when setting 0 is on and
            // GameUtils.paused is false.
            boolean autoFire = packet.reader.input.readByte() == 1;
            if (autoFire && MainCanvas.particles.toggles[0] && !GameUtils.paused) {
                MainCanvas.mainMenu.smellEnabled = true;
            }
            short hpChange = packet.reader.input.readShort();
            BattleScreen.player.applyHp(hpChange);
            byte[] tileBytes = new byte[packet.reader.input.readByte()];
            if (tileBytes.length > 0) {
                packet.reader.input.read(tileBytes);
                // Each table is made of (index, value) pairs. An odd trailing byte is ignored and
                // indexes outside the array are skipped, so bytes 2, 5, 7 set tileStates[2] to 5
                // and drop the 7.
                for (int ti = 0; ti + 1 < tileBytes.length; ti += 2) {
                    int stateIdx = tileBytes[ti];
                    if (stateIdx >= 0 && stateIdx < BattleScreen.player.tileStates.length) {
                        BattleScreen.player.tileStates[stateIdx] = tileBytes[ti + 1];
                    }
                }
            }
            tileBytes = new byte[packet.reader.input.readByte()];
            if (tileBytes.length > 0) {
                packet.reader.input.read(tileBytes);
                for (int ti = 0; ti + 1 < tileBytes.length; ti += 2) {
                    int offsetIdx = tileBytes[ti];
                    if (offsetIdx >= 0 && offsetIdx < BattleScreen.player.slotOffsets.length) {
                        BattleScreen.player.slotOffsets[offsetIdx] = tileBytes[ti + 1];
                    }
                }
            }
            short offsetVal = -1;
            try {
                offsetVal = packet.reader.input.readShort();
            } catch (Exception ex) {
            }
            // setDrawOffsetY receives -1 when the field is absent.
            BattleScreen.player.setDrawOffsetY(offsetVal);
        } catch (Exception ex) {
        }
    }

	/**
	 * Refreshes a type 0 unit from the packet. It reads name, vitals, unit type, a short list,
	 * owner, targeting, speed, effect and label fields, then optional flashed, companion and
	 * attack fields. After those come extra data, a mode, two index/value tables and an optional
	 * extra id. An unknown id stops the read right after the id.
	 */
	public static void readEntityState(Packet pkt) {
		try {
			short id = pkt.reader.input.readShort();

			// The lookup uses type 0 only, so units of other types with the same id are not
			// refreshed here.
			BaseSprite gameObject = (BaseSprite) MainCanvas.mainMenu
					.findUnit(id, 0);

			if (gameObject == null) {
				return;
			}

			((Player2) gameObject).name = pkt.reader.input.readUTF();
			gameObject.hp2 = pkt.reader.input.readInt();
			gameObject.maxHp = pkt.reader.input.readInt();
			gameObject.unitType = pkt.reader.input.readByte();

			// The short list is handed to loadShorts only after owner, exp and max mp, which
			// follow the list in the stream, have been read.
			short utilities[] = new short[pkt.reader.input.readByte()];

			for (int cnt = 0; cnt < utilities.length; cnt++) {
				utilities[cnt] = pkt.reader.input.readShort();
			}

			gameObject.ownerId = pkt.reader.input.readShort();
			gameObject.expValue = pkt.reader.input.readInt();
			gameObject.maxMp = pkt.reader.input.readInt();
			gameObject.loadShorts(utilities);

			boolean flag2 = pkt.reader.input.readBoolean();
			gameObject.attackable = flag2;

			byte priority = pkt.reader.input.readByte();

			short targetId = pkt.reader.input.readShort();
			short icon = pkt.reader.input.readShort();
			gameObject.bossFlag = pkt.reader.input.readBoolean();

			((Player2) gameObject).iconId = icon;
			gameObject.targetId = targetId;
			gameObject.retreating = false;

			// A unit with a target is queued once in messageQueue. A target of -1 instead removes
			// the queued entries that share its objectId.
			if (targetId != -1) {
				boolean notQueued = true;

				for (int i = 0; i < MainCanvas.mainMenu.messageQueue.size(); i++) {
					Sprite queuedSpr = (Sprite) MainCanvas.mainMenu.messageQueue.get(i);

					if (queuedSpr != null && queuedSpr.equals(gameObject)) {
						notQueued = false;
						break;
					}
				}

				if (notQueued) {
					MainCanvas.mainMenu.messageQueue.add(gameObject);
				}
			}

			if (targetId == -1 && MainCanvas.mainMenu.messageQueue.size() > 0) {
				for (int i = 0; i < MainCanvas.mainMenu.messageQueue.size(); i++) {
					Sprite queuedSpr = (Sprite) MainCanvas.mainMenu.messageQueue.get(i);
					if (queuedSpr != null && queuedSpr != null
							&& queuedSpr.objectId == gameObject.objectId) {
						MainCanvas.mainMenu.messageQueue.remove(queuedSpr);
					}
				}
			}

			((Player2) gameObject).pkMode = priority;
			gameObject.attackable = flag2;
			gameObject.speed = (short) pkt.reader.input.readByte();
			gameObject.enabled = true;
			((Player2) gameObject).lastAttackId = pkt.reader.input.readShort();
			gameObject.effectId = pkt.reader.input.readShort();
			gameObject.targetType = pkt.reader.input.readByte();
			gameObject.label = pkt.reader.input.readUTF();

			// Trailing fields may be absent; defaults are used then
			boolean flashed = false;

			try {
				flashed = pkt.reader.input.readBoolean();
			} catch (Exception ex) {

			}

			gameObject.flashed = flashed;

			short companionId = -1;

			try {
				companionId = pkt.reader.input.readShort();
			} catch (Exception ex) {

			}

			// A companion id of -1 removes the unit's actor; otherwise an existing actor is retargeted
			// or a new one is added.
			Sprite companion = BattleScreen.findPetById(gameObject.objectId);

			if (companionId != -1) {
				if (companion == null) {
					MonsterActor act = new MonsterActor(gameObject, companionId);
					MainCanvas.mainMenu.units.add(act);
				} else {
					companion.setCode(companionId);
				}
			} else {
				if (companion != null) {
					MainCanvas.mainMenu.units.remove(companion);
				}
			}

			short attackId = -1;

			try {
				attackId = pkt.reader.input.readShort();
			} catch (Exception ex) {

			}

			gameObject.attackTarget = attackId;
			// extraData is a byte count and that many bytes, read after the optional attackId. If
			// the stream ended before attackId, this read fails as well and the outer catch ends
			// the update.
			gameObject.extraData = new byte[pkt.reader.input.readByte()];
			pkt.reader.input.read(gameObject.extraData);

			gameObject.mode = pkt.reader.input.readShort();

			// (index, value) pairs
			byte slots[] = new byte[pkt.reader.input.readByte()];

			if (slots.length > 0) {
				pkt.reader.input.read(slots);

				// Pairs work as in loadGameState: bytes 0, 3, 9 set slotValues[0] to 3 and ignore
				// the 9. Out-of-range indexes are skipped.
				for (int cnt = 0; cnt + 1 < slots.length; cnt += 2) {
					int slotId = slots[cnt];
					byte slotValue = slots[cnt + 1];

					if (slotId >= 0 && slotId < gameObject.slotValues.length) {
						gameObject.slotValues[slotId] = slotValue;
					}
				}
			}

			// (index, value) pairs
			byte states[] = new byte[pkt.reader.input.readByte()];

			if (states.length > 0) {
				pkt.reader.input.read(states);

				for (int cnt = 0; cnt + 1 < states.length; cnt += 2) {
					int stateId = states[cnt];
					byte stateValue = states[cnt + 1];

					if (stateId >= 0 && stateId < gameObject.stateValues.length) {
						gameObject.stateValues[stateId] = stateValue;
					}
				}
			}

			short extraId = -1;

			try {
				extraId = pkt.reader.input.readShort();
			} catch (Exception ex) {

			}

			gameObject.extraId = extraId;
		} catch (Exception ex) {
			;
		}
	}

    // Reads the world-state packet. A list id of -126 refills the battle screen's unit list;
    // any other id fills the game state's villager lists and menu options. Two strings follow,
    // the first of which, when not empty, becomes the left command's label.
    public static void readWorldState2(Packet packet) {
        try {
            short listId = packet.reader.input.readShort();
            byte listMode = packet.reader.input.readByte();

            // Records here use a different layout from readWorldState: name comes before relation,
            // and a titleIndex byte follows level.
            if (listId != -126) {
                String optionName = packet.reader.input.readUTF();
                byte hasExtra = packet.reader.input.readByte();
                String[] options = (hasExtra == 1) ? new String[] { optionName, Strings.extraOption } : new String[] { optionName };

                byte listCount = packet.reader.input.readByte();
                for (int listIndex = 0; listIndex < listCount; listIndex++) {
                    short villagerCount = packet.reader.input.readShort();
                    ObjectList villagers = new ObjectList();
                    for (int villagerIndex = 0; villagerIndex < villagerCount; villagerIndex++) {
                        ItemEntry villager = new ItemEntry();
                        villager.flagged = true;
                        villager.objectId = packet.reader.input.readShort();
                        villager.objectType = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.name = packet.reader.input.readUTF();
                        villager.relation = packet.reader.input.readByte();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        villager.titleIndex = packet.reader.input.readByte();
                        byte choiceCount = packet.reader.input.readByte();
                        for (int choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
                            Choice choice = new Choice();
                            choice.itemIndex = packet.reader.input.readShort();
                            choice.flags = packet.reader.input.readByte();
                            choice.count = packet.reader.input.readInt();
                            choice.extra = packet.reader.input.readInt();
                            villager.items.add(choice);
                        }
                        villager.seaLevel = packet.reader.input.readByte();
                        villagers.add((Object) villager);
                    }

                    // Each list pass replaces GameState.villagers and reapplies menu, options and
                    // ids, so after the loop the last list read is the one kept.
                    GameState.getInstance().villagers = villagers;
                    GameState.getInstance().setMenu(MainCanvas.mainMenu);
                    GameState gameState = GameState.getInstance();
                    GameState.options = options;
                    gameState.update();
                    GameState.getInstance().optionCount = options.length;
                    if (!MainCanvas.hasPointer) {
                        GameState.getInstance().leftLabel = GameState.leftCommand;
                    }
                    GameState.getInstance().listId = listId;
                    GameState.getInstance().listMode = listMode;
                }
            }
            if (listId == -126) {
                ObjectList objectList = BattleScreen.allUnits;
                objectList.items.removeAllElements();
                byte listCount = packet.reader.input.readByte();
                // The -126 path stores the list id and mode in frameCount2 and airCount and
                // flattens every list into allUnits.
                BattleScreen.frameCount2 = listId;
                BattleScreen.airCount = listMode;
                for (int listIndex = 0; listIndex < listCount; listIndex++) {
                    short villagerCount = packet.reader.input.readShort();
                    for (int villagerIndex = 0; villagerIndex < villagerCount; villagerIndex++) {
                        ItemEntry villager = new ItemEntry();
                        villager.flagged = true;
                        villager.objectId = packet.reader.input.readShort();
                        villager.objectType = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.name = packet.reader.input.readUTF();
                        villager.relation = packet.reader.input.readByte();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        villager.titleIndex = packet.reader.input.readByte();
                        byte choiceCount = packet.reader.input.readByte();
                        for (int choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
                            Choice choice = new Choice();
                            choice.itemIndex = packet.reader.input.readShort();
                            choice.flags = packet.reader.input.readByte();
                            choice.count = packet.reader.input.readInt();
                            choice.extra = packet.reader.input.readInt();
                            villager.items.add(choice);
                        }
                        villager.seaLevel = packet.reader.input.readByte();
                        BattleScreen.allUnits.add((Object) villager);
                    }
                }
            }
            // Both trailing strings are read on either path. An empty command text leaves
            // leftCommand's label as it was.
            GameState.commandText = packet.reader.input.readUTF();
            GameState.extraText = packet.reader.input.readUTF();
            if (!GameState.commandText.equals(""))
                GameState.leftCommand.label = GameState.commandText;
            return;
        } catch (Exception exception) {
            return;
        }
    }

// Handlers that read incoming server packets for location lists, image data, unit removal,
// chat and unit death.

    public static void handleLocationData(Packet pckt) {
        try {

            // Rebuilds one of three location lists by kind: 0 for cities, 1 for air, 2 for
            // harbours. The chosen list and its lookup table are cleared, then each record is read
            // with a layout that depends on the kind. After kind 1, when isFinished is set, the
            // list menu is refilled for the current target. Every kind ends with the group tables
            // and a notice refresh.
            byte kind = pckt.reader.input.readByte();
            byte count = pckt.reader.input.readByte();

            if (kind == 2) {
                BattleScreen.harborList.items.removeAllElements();
                BattleScreen.valueTable.entries.clear();
            }
            if (kind == 1) {
                BattleScreen.airList.items.removeAllElements();
                BattleScreen.chatHistory.entries.clear();
            }
            if (kind == 0) {
                BattleScreen.cityList.items.removeAllElements();
                BattleScreen.flagTable.entries.clear();
            }

            for (int i3 = 0; i3 < count; i3++) {

                // Every record starts with an id short, a slot byte and an address string. The
                // rest of the record depends on the kind.
                NetworkMessage mi = new NetworkMessage(pckt.reader.input.readShort());
                mi.selectedIndex = kind;
                mi.slot = pckt.reader.input.readByte();

                mi.serverAddress = pckt.reader.input.readUTF();

                switch (kind) {

                    case 0:
                        mi.bestScore = (short) pckt.reader.input.readByte();
                        // Cities key flagTable by bestScore, while air entries key chatHistory and
                        // harbours key valueTable by bestTime. The stored value is only the kind
                        // digit.
                        BattleScreen.flagTable.put(String.valueOf(mi.bestScore), "0");
                        // The list field is split on '>', so "a>b>c" adds three entries.
                        String[] s3 = MathUtil.split(pckt.reader.input.readUTF(), ">");
                        for (int k4 = 0; k4 < s3.length; k4++) {
                            mi.pendingList.add(s3[k4]);
                        }
                        mi.status = pckt.reader.input.readByte();
                        mi.level = (short) pckt.reader.input.readByte();
                        BattleScreen.cityList.add(mi);
                        break;

                    case 1:
                        mi.bestTime = (short) pckt.reader.input.readByte();
                        BattleScreen.chatHistory.put(String.valueOf(mi.bestTime), "1");
                        String[] s2 = MathUtil.split(pckt.reader.input.readUTF(), ">");
                        for (int k3 = 0; k3 < s2.length; k3++) {
                            mi.activeList.add(s2[k3]);
                        }
                        mi.serverName = pckt.reader.input.readUTF();
                        // The trailing string of an air record is read and dropped.
                        pckt.reader.input.readUTF();
                        BattleScreen.airList.add(mi);
                        break;

                    case 2:
                        mi.status = pckt.reader.input.readByte();
                        mi.serverName = pckt.reader.input.readUTF();
                        mi.bestTime = (short) pckt.reader.input.readByte();
                        BattleScreen.valueTable.put(String.valueOf(mi.bestTime), "2");
                        mi.level = (short) pckt.reader.input.readByte();
                        pckt.reader.input.readUTF();
                        // Harbour status 2 and 0 carry a count of three-short groups, and status 4
                        // carries two shorts. All of them are read and dropped.
                        if (mi.status == 2) {
                            byte cnt = pckt.reader.input.readByte();
                            for (int i11 = 0; i11 < cnt; i11++) {
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                            }
                        } else if (mi.status == 0) {
                            byte byte4 = pckt.reader.input.readByte();
                            for (int i7 = 0; i7 < byte4; i7++) {
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                            }
                        } else if (mi.status == 4) {
                            pckt.reader.input.readShort();
                            pckt.reader.input.readShort();
                        }
                        BattleScreen.harborList.add(mi);
                        break;

                    default:
                        break;
                }

                // For city and harbour records, slot 0, 1 or 2 also stores the record as the
                // settings, slot 1 or slot 2 message. Air records never do.
                if (kind != 1) {
                    if (mi.slot == 0) {
                        BattleScreen.settingsScreen = mi;
                    } else if (mi.slot == 1) {
                        BattleScreen.slot1Message = mi;
                    } else if (mi.slot == 2) {
                        BattleScreen.slot2Message = mi;
                    }
                }
            }

            // Runs once per isFinished setting, which it clears afterwards. Each target type picks
            // matching entries, cities by bestScore and harbours and air entries by bestTime,
            // compared with the target's objectId. The lists used for types 0 and 2 come from
            // earlier packets.
            if (kind == 1 && BattleScreen.isFinished) {
                try {
                    BattleScreen mc = com.code.main.MainCanvas.mainMenu;
                    if (mc.target != null) {

                        if (mc.target.objectType == 0 && BattleScreen.cityList.size() > 0) {
                            ObjectList gl = new ObjectList();
                            for (int i2 = 0; i2 < BattleScreen.cityList.size(); i2++) {
                                NetworkMessage mi = (NetworkMessage) BattleScreen.cityList.get(i2);
                                if (mi != null && mi.bestScore == mc.target.objectId) {
                                    MenuEntry m = new MenuEntry();
                                    m.listKind = mc.target.objectType;
                                    // The menu entry carries the target's y in hitWidth and its id
                                    // in anchorY, plus the record's list index.
                                    m.hitWidth = mc.target.getY();
                                    m.anchorY = mc.target.objectId;
                                    m.listIndex = i2;
                                    gl.add(new MenuItem(mi.serverAddress, mc, 12, m));
                                }
                            }
                            com.code.main.MainCanvas.listMenu.setItems(gl);
                        }

                        if (mc.target.objectType == 2 && BattleScreen.harborList.size() > 0) {
                            ObjectList gl = new ObjectList();
                            for (int i3 = 0; i3 < BattleScreen.harborList.size(); i3++) {
                                NetworkMessage mi = (NetworkMessage) BattleScreen.harborList.get(i3);
                                if (mi != null && mi.bestTime == mc.target.objectId) {
                                    MenuEntry m = new MenuEntry();
                                    m.listKind = mc.target.objectType;
                                    m.hitWidth = mc.target.getY();
                                    m.listIndex = i3;
                                    m.anchorY = mc.target.objectId;
                                    gl.add(new MenuItem(mi.serverAddress, mc, 12, m));
                                }
                            }
                            com.code.main.MainCanvas.listMenu.setItems(gl);
                        }

                        if (mc.target.objectType == 1 && BattleScreen.airList.size() > 0) {
                            ObjectList gl = new ObjectList();
                            for (int i4 = 0; i4 < BattleScreen.airList.size(); i4++) {
                                NetworkMessage mi = (NetworkMessage) BattleScreen.airList.get(i4);
                                if (mi != null && mi.bestTime == mc.target.objectId) {
                                    MenuEntry m = new MenuEntry();
                                    m.listKind = mc.target.objectType;
                                    m.hitWidth = mc.target.getY();
                                    m.listIndex = i4;
                                    m.anchorY = mc.target.objectId;
                                    gl.add(new MenuItem(mi.serverAddress, mc, 12, m));
                                }
                            }
                            com.code.main.MainCanvas.listMenu.setItems(gl);
                        }

                    }
                } catch (Exception exception) {
                }
                BattleScreen.isFinished = false;
            }

            // Group tables come last for every kind: a group count, then per group a name and its
            // ItemInfo records.
            byte i2 = pckt.reader.input.readByte();
            GameState.groupNames = new String[i2];
            GameState.groupItems = new ObjectList[i2];

            for (int i = 0; i < i2; i++) {
                GameState.groupItems[i] = new ObjectList();

                GameState.groupNames[i] = pckt.reader.input.readUTF();
                byte j = pckt.reader.input.readByte();
                for (int j2 = 0; j2 < j; j2++) {
                    ItemInfo iif = new ItemInfo();
                    iif.title = pckt.reader.input.readUTF();
                    iif.description = pckt.reader.input.readUTF();
                    iif.index = pckt.reader.input.readShort();
                    iif.quantity = pckt.reader.input.readByte();
                    iif.rarity = pckt.reader.input.readByte();
                    iif.price = pckt.reader.input.readShort();
                    GameState.groupItems[i].add(iif);
                }
            }
            BattleScreen.showNotice();

        } catch (Exception exception) {
        }
    }

    /**
     * Processes incoming image data from server (binary image bytes)
     */
    public final void handleImageData(final Packet pckt) {
        try {

            // Receives one image as an id short followed by every byte left in the packet. During
            // a counted batch the bytes are only persisted to RmsStore; otherwise they are decoded
            // into the ImageCache entry for the id, which is created if needed.
            short imageId = pckt.reader.input.readShort();
            byte[] data = new byte[pckt.reader.input.available()];
            pckt.reader.input.read(data);

            if (totalImages > 0) {
                receivedImages++;
                // With 200 images expected, the 198th reaches 198 * 100 / 200 = 99 and sets
                // imagesDone. The counters reset only at 200, so images 199 and 200 still count
                // and save the version again.
                if (receivedImages >= totalImages || (receivedImages * 100 / totalImages) >= 99) {
                    if (receivedImages >= totalImages) {
                        totalImages = 0;
                        receivedImages = 0;
                    }
                    RmsStore.save("vsImg", String.valueOf(imageVersion));
                    connection.imagesDone = true;
                }
                RmsStore.save(String.valueOf(imageId), data);
            } else {
                CacheEntry entry = (CacheEntry) ImageCache.imageMap.lookup("" + imageId);
                final boolean flag = GameUtils.vibrateEnabled;
                final boolean flag2 = GameUtils.paused;
                final boolean flag3 = GameUtils.musicEnabled;
                GameUtils.isSupported();
                // Outside a batch, the bytes are persisted only when GameUtils.soundEnabled is set
                // after isSupported() runs.
                if (GameUtils.soundEnabled) {
                    RmsStore.save(String.valueOf(imageId), data);
                }
                if (entry != null) {
                    // An existing entry is filled in place and keeps its expiry. Only a new entry
                    // gets an expiresAt 60000 ms from now.
                    entry.pending = false;
                    entry.data = data;
                    entry.image = Image.createImage(data, 0, data.length);
                    if (entry.image != null) {
                        // For ids in the range from mapObjectImageBase up to but not including planeBase,
                        // maxObjectImageHeight and maxObjectImageWidth keep the largest height and width seen so
                        // far.
                        if (imageId >= ChunkManager.mapObjectImageBase && imageId < ChunkManager.planeBase) {
                            ChunkManager.maxObjectImageHeight = (entry.image.getHeight() > ChunkManager.maxObjectImageHeight) ? entry.image.getHeight() : ChunkManager.maxObjectImageHeight;
                            ChunkManager.maxObjectImageWidth = (entry.image.getWidth() > ChunkManager.maxObjectImageWidth) ? entry.image.getWidth() : ChunkManager.maxObjectImageWidth;
                        }
                    }
                } else {
                    entry = new CacheEntry();
                    ImageCache.imageMap.put(String.valueOf(imageId), entry);
                    entry.pending = false;
                    entry.data = data;
                    entry.image = Image.createImage(data, 0, data.length);
                    if (entry.image != null && imageId >= ChunkManager.mapObjectImageBase && imageId < ChunkManager.planeBase) {
                        ChunkManager.maxObjectImageHeight = (entry.image.getHeight() > ChunkManager.maxObjectImageHeight) ? entry.image.getHeight() : ChunkManager.maxObjectImageHeight;
                        ChunkManager.maxObjectImageWidth = (entry.image.getWidth() > ChunkManager.maxObjectImageWidth) ? entry.image.getWidth() : ChunkManager.maxObjectImageWidth;
                    }
                    entry.expiresAt = GameUtils.now() + 60000L;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Finds the unit named by the packet, clears it as target and moves it next to the
     * unit with the given id, or flags it when there is no such unit.
     */
    public static void handleRemoveUnit(final Packet pckt) {
        try {
            // The first short names the anchor unit, the second the objectType and the third the
            // objectId of the unit being handled.
            short s2 = pckt.reader.input.readShort();
            short s3 = pckt.reader.input.readShort();
            short s1 = pckt.reader.input.readShort();
            BattleScreen mc = com.code.main.MainCanvas.mainMenu;
            // search the shown units from the last one for the given keys
            Sprite gj1 = null;
            // The search runs from the end, so the most recently added unit with a matching
            // objectType and objectId wins.
            for (int i = mc.units.size() - 1; i >= 0; i--) {
                Sprite candidate = (Sprite) mc.units.get(i);
                if (candidate.objectType == s3 && candidate.objectId == s1) {
                    gj1 = candidate;
                    break;
                }
            }
            if (gj1 != null) {
                if (mc.target != null && mc.target.equals(gj1)) {
                    mc.target = null;
                }
                BaseSprite bs = mc.findUnitById(s2);
                if (bs != null) {
                    // The unit moves to a point 30 pixels above the anchor, so an anchor at (200,
                    // 150) sends it to (200, 120).
                    gj1.moveTo(bs.x, (short) (bs.y - 30));
                } else {
                    gj1.active = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a chat message from the server above its sender and adds it to the chat log.
     */
    public static void handleChatMessage(final Packet pckt) {
        try {

            short unitId = pckt.reader.input.readShort();
            String chatMessge = pckt.reader.input.readUTF();
            byte unitType = pckt.reader.input.readByte();

            // unitType is passed as the second lookup key. If no sender is found, nothing is
            // shown or logged.
            Sprite s11 = com.code.main.MainCanvas.mainMenu.findUnit(unitId, unitType);
            if (s11 != null) {

                BattleScreen.showMessage(s11, chatMessge, 100);

                // Senders the player cannot target are logged under the whisper title and all
                // others under the chat title. The inbox entry uses the chat title either way.
                if (!BattleScreen.player.canTarget(s11)) {
                    com.code.main.MainCanvas.chatScreen.addChat(Strings.whisperTitle, String.valueOf(s11.getName()) + ": ", chatMessge, (byte) 1, false);
                } else {
                    com.code.main.MainCanvas.chatScreen.addChat(Strings.chatTitle, String.valueOf(s11.getName()) + ": ", chatMessge, (byte) 1, false);
                }

                com.code.main.MainCanvas.inbox.addEntry(Strings.chatTitle, (byte) 0, Strings.chatTitle + ": " + Strings.chatTitle, 0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Drops the queued entries of the given unit, flags it and plays effect 156 at its position.
     */
    public static void handleUnitDeath(final Packet pckt) {
        try {
            short uid = pckt.reader.input.readShort();

            BattleScreen mc = com.code.main.MainCanvas.mainMenu;
            short s11 = uid;

            for (int i2 = 0; i2 < mc.messageQueue.size(); ++i2) {
                Sprite gj = (Sprite) mc.messageQueue.get(i2);
                // A queued entry matches when its objectType is 0 and its objectId equals the packet id.
                if (gj != null && gj.objectType == 0 && gj.objectId == s11) {
                    mc.messageQueue.remove(gj);
                }
            }
            // Only the first unit of type 0 with this id is handled. It is set active and dropped
            // as a target, and effect 156 plays where it stood.
            for (int i = 0; i < mc.units.size(); ++i) {
                Sprite gj = (Sprite) mc.units.get(i);
                if (gj.objectType == 0 && gj.objectId == s11) {
                    gj.active = true;
                    BattleScreen.forgetTarget(gj.objectId);
                    Effects.play(156, gj.x, gj.y);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

// Packet handlers that read incoming server data for item effects, experience gain, status changes,
// building data, object removal and spawner/frame tables.

    // shows the cast of a skill by a unit other than the player
    public static void showSkillCast(final Packet p) {
        try {
            short id = p.reader.input.readShort();
            byte index = p.reader.input.readByte();
            BaseSprite unit = MainCanvas.mainMenu.findUnitById(id);
            BuildingData data;
            // The player's own casts are skipped. For other units, the skill from
            // dataGroups[unitType][index] adds its value as a simple effect at offset 0, 0.
            if (unit != null && unit != BattleScreen.player
                    && (data = (BuildingData) ((ObjectList) MainCanvas.mainMenu.dataGroups.get(unit.unitType)).get(index)) != null) {
                unit.addSimpleEffect(data.value, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    // shows gained exp; for the player it also reads a status text
    public static void showExpGain(final Packet p) {
        try {
            short id = p.reader.input.readShort();
            BaseSprite unit = MainCanvas.mainMenu.findUnitById(id);
            // An unknown unit stops the read after its id, leaving the rest of the packet unread.
            if (unit != null) {
                short targetId = p.reader.input.readShort();
                int expAmount = p.reader.input.readInt();
                // Only the player's packet carries a trailing status text, which becomes
                // statusLabel with statusTimer 15 and weapon slot 2. Other units get a float such
                // as +25exp instead.
                if (unit.equals(BattleScreen.player)) {
                    MainCanvas.mainMenu.weaponSlot = 2;
                    MainCanvas.mainMenu.statusTimer = 15;
                    String statusText = p.reader.input.readUTF();
                    unit.targetId = targetId;
                    MainCanvas.mainMenu.statusLabel = statusText;
                }
                if (!unit.equals(BattleScreen.player)) {
                    BattleScreen.addFloatText("+" + expAmount + "exp",
                            unit.getX(), unit.getY() - 40, 3, true);
                }
            }
        } catch (Exception e) {
        }
    }

    // sets a unit's kind and plays effect 47 at its position
    public static void applyStatus(final Packet p) {
        try {
            short id = p.reader.input.readShort();
            Sprite unit = MainCanvas.mainMenu.findUnit(id, 0);
            if (unit != null) {
                // The kind byte is read only when the unit exists. Effect 47 then starts at the
                // unit's position with time 0.
                unit.setKind(p.reader.input.readByte());
                unit.addTimedEffect(47, unit.x, unit.y, 0L);
            }
        } catch (Exception e) {
        }
    }

    // reads the skill groups and the details of the selected group
    public static void loadSkills(final Packet p) {
        // dataGroups is emptied before the try, so a failed read leaves it partly filled or empty
        // rather than holding the old groups.
        MainCanvas.mainMenu.dataGroups.items.removeAllElements();
        try {

            byte groupCount = p.reader.input.readByte();

            for (int i = 0; i < groupCount; ++i) {
                ObjectList group = new ObjectList();
                MainCanvas.mainMenu.dataGroups.add(group);
                byte itemCount = p.reader.input.readByte();

                for (int j = 0; j < itemCount; ++j) {
                    BuildingData building = new BuildingData();
                    building.id = p.reader.input.readShort();
                    building.width = p.reader.input.readShort();
                    building.height = p.reader.input.readShort();
                    building.cost = p.reader.input.readShort();
                    building.value = p.reader.input.readShort();

                    // parts is a comma-separated list of numbers, so "3,4,5" gives {3, 4, 5}. A
                    // non-number makes parseShort throw and stops the whole load.
                    String[] partsStr = MathUtil.split(p.reader.input.readUTF(), ",");
                    building.parts = new short[partsStr.length];

                    for (int k = 0; k < partsStr.length; ++k) {
                        building.parts[k] = Short.parseShort(partsStr[k]);
                    }

                    group.add(building);
                }
            }

            // Only the selected group gets the detail records, and the group index is stored in
            // lastCount.
            byte selectedGroup = p.reader.input.readByte();
            MainCanvas.mainMenu.lastCount = selectedGroup;
            ObjectList currentGroup = (ObjectList) MainCanvas.mainMenu.dataGroups.get(selectedGroup);

            for (int i = 0; i < currentGroup.size(); ++i) {
                BuildingData building = (BuildingData) currentGroup.get(i);
                building.name = p.reader.input.readUTF();
                building.type = p.reader.input.readByte();
                building.sortOrder = p.reader.input.readShort();
                building.radius = p.reader.input.readShort();
                building.desc = p.reader.input.readUTF();

                final byte dataLength = p.reader.input.readByte();
                // dataLength sizes the data bytes and every per-entry array below: xs, ys, levels,
                // each layer row and extras.
                building.data = new byte[dataLength];
                p.reader.input.read(building.data);

                // Basic buildings have no coordinates. Other types read an x and a y per entry,
                // and advanced ones add an int level.
                if (building.type != BuildingData.TYPE_BASIC) {
                    building.xs = new short[dataLength];
                    building.ys = new short[dataLength];

                    if (building.type == BuildingData.TYPE_ADVANCED) {
                        building.levels = new int[dataLength];
                    }

                    for (int j = 0; j < dataLength; ++j) {
                        building.xs[j] = p.reader.input.readShort();
                        building.ys[j] = p.reader.input.readShort();

                        if (building.type == BuildingData.TYPE_ADVANCED) {
                            building.levels[j] = p.reader.input.readInt();
                        }
                    }
                }

                final byte layerCount = p.reader.input.readByte();

                for (int j = 0; j < layerCount; ++j) {
                    MapData layer = new MapData();
                    layer.layerCount = p.reader.input.readShort();

                    final byte tileRows = p.reader.input.readByte();
                    layer.tiles = new int[tileRows][];

                    for (int k = 0; k < tileRows; ++k) {
                        layer.tiles[k] = new int[dataLength];

                        for (int l = 0; l < dataLength; ++l) {
                            layer.tiles[k][l] = p.reader.input.readInt();
                        }
                    }

                    building.layers.add(layer);
                }

                building.extras = new int[dataLength];

                for (int j = 0; j < dataLength; ++j) {
                    building.extras[j] = p.reader.input.readInt();
                }

                // buildingList is assigned inside the loop, so an empty selected group leaves the
                // previous buildingList in place.
                BattleScreen.buildingList = (ObjectList) MainCanvas.mainMenu.dataGroups.get(MainCanvas.mainMenu.lastCount);
            }

            // In city mode every building is flagged active, one flag per buildingList entry, and
            // the slots are refreshed.
            if (BattleScreen.cityMode) {
                BaseSprite.activeFlags = new byte[BattleScreen.buildingList.size()];

                for (int i = 0; i < BaseSprite.activeFlags.length; ++i) {
                    BaseSprite.activeFlags[i] = 1;
                }

                PlayerUnit.refreshSlots();
            }

        } catch (Exception e) {
        }
    }

    // removes an object from the world; objects with id 88 are dropped at once, others are stunned
    public static void removeObject(final Packet p) {
        try {
            short unitId = p.reader.input.readShort();
            short monsterId = p.reader.input.readShort();
            MainCanvas.mainMenu.findUnitById(unitId);
            Monster target = MainCanvas.mainMenu.findBuildingById(monsterId);
            if (target == null) {
                return;
            }
            // Objects other than 88 stay in the world: the target is cleared if it was selected,
            // and the object gets layer 5 and a stun of 10. Object 88 is removed outright,
            // together with the focus, timer and target.
            if (target.monsterId != 88) {
                if (MainCanvas.mainMenu.target != null && target.equals(MainCanvas.mainMenu.target)) {
                    MainCanvas.mainMenu.target = null;
                }
                target.mapLayer = 5;
                target.stun(10);
                return;
            }
            BattleScreen.lastFocus = null;
            BattleScreen.showTimer = false;
            MainCanvas.mainMenu.units.remove(target);
            MainCanvas.mainMenu.target = null;
        } catch (Exception e) {
        }
    }

    // reads the monster spawner table and the per-id frame data tables
    public static void loadSpriteData(final Packet p) {
        try {

            short spawnerCount = p.reader.input.readShort();

            for (int i = 0; i < spawnerCount; ++i) {
                String name = p.reader.input.readUTF();
                short monsterId = p.reader.input.readShort();
                short power = p.reader.input.readShort();
                byte tier = p.reader.input.readByte();
                short grade = p.reader.input.readShort();
                byte variant = p.reader.input.readByte();

                // The constructor takes the fields in a different order from the wire: monsterId,
                // name, tier, power, grade, variant.
                MonsterSpawner spawner = new MonsterSpawner(monsterId, name, tier, power, grade, variant);

                // reads the spawner's tile blocks
                byte blocks = p.reader.input.readByte();
                // tileData is a set of blocks made of rows, and each row is a byte length followed
                // by that many bytes.
                spawner.tileData = new byte[blocks][][];

                for (int j = 0; j < blocks; ++j) {
                    byte rows = p.reader.input.readByte();
                    spawner.tileData[j] = new byte[rows][];

                    for (int k = 0; k < rows; ++k) {
                        spawner.tileData[j][k] = new byte[p.reader.input.readByte()];
                        p.reader.input.read(spawner.tileData[j][k]);
                    }
                }

                // Spawners are stored under the text of their monsterId, which readMonsterData
                // later uses to look them up.
                MonsterSpawner.monsterCache.put(monsterId + "", spawner);
            }

            // reads the id table and the frame data for each id
            byte textCount = p.reader.input.readByte();
            // Both tables are replaced with new maps, so text ids and frames from earlier packets
            // are dropped.
            BattleScreen.textTable = new ObjectMap();
            BattleScreen.itemTable = new ObjectMap();

            for (int i = 0; i < textCount; ++i) {
                short textId = p.reader.input.readShort();
                BattleScreen.textTable.put(String.valueOf(textId), Short.valueOf(textId));
                byte frameCount = p.reader.input.readByte();

                for (int j = 0; j < frameCount; ++j) {
                    short frameId = p.reader.input.readShort();
                    byte width = p.reader.input.readByte();
                    byte[][] layerA = new byte[width][];
                    byte[][] layerB = new byte[width][];

                    for (int k = 0; k < width; ++k) {
                        byte len = p.reader.input.readByte();
                        layerA[k] = new byte[len];
                        layerB[k] = new byte[len];

                        // Each row holds len bytes of layerA followed by len bytes of layerB, not
                        // interleaved. With len 2 the stream reads a0 a1 b0 b1.
                        for (int l = 0; l < len; ++l) {
                            layerA[k][l] = p.reader.input.readByte();
                        }
                        for (int l = 0; l < len; ++l) {
                            layerB[k][l] = p.reader.input.readByte();
                        }
                    }

                    MapData2 frameData = new MapData2();
                    frameData.layerA = layerA;
                    frameData.layerB = layerB;
                    BattleScreen.itemTable.put(String.valueOf(frameId), frameData);
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Loads the inventory and stats of another unit or of the player for the info screen. An
     * unknown id gets a fresh BaseSprite, and the player's id always maps to BattleScreen.player.
     */
    public static void readUnitInfo(Packet pkt) {
        try {
            short cmd = pkt.reader.input.readShort();
            BaseSprite unit = MainCanvas.mainMenu.findUnitById(cmd);
            if (unit == null) {
                unit = new BaseSprite();
                if (BattleScreen.player != null && cmd != BattleScreen.player.objectId) {
                    unit.objectId = cmd;
                }
            }
            if (BattleScreen.player != null && cmd == BattleScreen.player.objectId) {
                unit = BattleScreen.player;
            }
            if (unit == null) {
                return;
            }

            short[] ids = new short[pkt.reader.input.readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = pkt.reader.input.readShort();
            }
            unit.loadShorts(ids);

            byte size = pkt.reader.input.readByte();
            ItemEntry[] items = new ItemEntry[size];
            for (int i = 0; i < size; i++) {
                items[i] = null;
                // A negative slot leaves the entry null and reads nothing more for it. A slot of 0
                // or above reads the full item record.
                byte slot = pkt.reader.input.readByte();
                if (slot >= 0) {
                    items[i] = new ItemEntry();
                    items[i].objectId = (short) slot;
                    items[i].relation = pkt.reader.input.readByte();
                    items[i].price = pkt.reader.input.readShort();
                    items[i].name = pkt.reader.input.readUTF();
                    items[i].shade = pkt.reader.input.readByte();
                    items[i].spriteId = pkt.reader.input.readShort();
                    items[i].housing = pkt.reader.input.readByte();
                    items[i].seaLevel = pkt.reader.input.readByte();
                    byte count = pkt.reader.input.readByte();
                    items[i].items = new ObjectList();
                    for (int j = 0; j < count; j++) {
                        Choice v = new Choice();
                        v.itemIndex = pkt.reader.input.readShort();
                        v.flags = pkt.reader.input.readByte();
                        v.count = pkt.reader.input.readInt();
                        v.extra = pkt.reader.input.readInt();
                        items[i].items.add(v);
                    }
                    // Each record holds two seaLevel bytes, and the one after the choices is the
                    // one kept.
                    items[i].seaLevel = pkt.reader.input.readByte();
                }
            }

            // Name, max hp, max mp, attack and speed come as an optional block. If the block is
            // absent, setVillagers still runs but the status read at the end fails and status
            // stays unchanged.
            try {
                String name = pkt.reader.input.readUTF();
                int hpMax = pkt.reader.input.readInt();
                int mpMax = pkt.reader.input.readInt();
                int atk = pkt.reader.input.readInt();
                int speed = pkt.reader.input.readInt();
                unit.setName(name);
                unit.setMaxHp(hpMax);
                unit.setAttack(atk);
                unit.setMaxMp(mpMax);
                unit.setSpeed(speed);
            } catch (Exception e) {
            }

            unit.setVillagers(items);

            // Only another unit opens UnitInfoScreen; the player's own info updates without
            // opening a screen.
            if (cmd != BattleScreen.player.objectId) {
                UnitInfoScreen.charFocus = unit;
                UnitInfoScreen.getInstance().attachTo(MainCanvas.mainMenu);
                MainCanvas.clearDialog();
            }
            short selected = pkt.reader.input.readShort();
            unit.status = selected;
        } catch (Exception e2) {
        }
    }

    /**
     * Loads static tables: item records into ItemData.registry, action names into itemTable,
     * region names with matching sound flag arrays, five unit cooldowns and a key/value setting
     * map. Optional state data, a sound mode and a trailing int list follow.
     */
    public static void readGameConfig(Packet pkt) {
        try {
            int size = pkt.reader.input.readShort();
            for (int i = 0; i < size; i++) {
                short value = pkt.reader.input.readShort();
                String name = pkt.reader.input.readUTF();
                String desc = pkt.reader.input.readUTF();
                byte quality = pkt.reader.input.readByte();
                String itemdd = pkt.reader.input.readUTF();
                byte tier = pkt.reader.input.readByte();
                byte type = pkt.reader.input.readByte();
                ItemData itemData = new ItemData();
                itemData.price = value;
                itemData.name = name;
                itemData.description = desc;
                itemData.quality = quality;
                itemData.iconName = itemdd;
                itemData.tier = (short) tier;
                itemData.type = (short) type;
                // Records are keyed by their first short, which is also stored as the price.
                ItemData.registry.put(String.valueOf(value), itemData);
            }

            size = pkt.reader.input.readShort();
            new StringBuilder("so luong ten: ").append(size);
            ItemData.itemTable.items.removeAllElements();
            for (int i = 0; i < size; i++) {
                String value = pkt.reader.input.readUTF();
                // Each action's index in itemTable is its position i in the packet.
                ActionState name = new ActionState(i, value, pkt.reader.input.readByte());
                name.kind = (short) pkt.reader.input.readByte();
                ItemData.itemTable.add(name);
            }

            size = pkt.reader.input.readByte();
            BattleScreen.regionNames = new String[size];
            // The sound arrays are sized to the region count before the saved state is loaded into
            // them.
            app.game.MenuScreen.soundSelected = new boolean[size];
            app.game.MenuScreen.soundOn = new boolean[size];
            byte[] saved = RmsStore.loadData(RmsStore.soundKey);
            if (saved != null) {
                app.game.MenuScreen.loadSoundState(saved);
            }

            for (int i = 0; i < size; i++) {
                BattleScreen.regionNames[i] = pkt.reader.input.readUTF();
            }

            BattleScreen.unitCooldowns = new short[5];
            for (int i = 0; i < BattleScreen.unitCooldowns.length; i++) {
                BattleScreen.unitCooldowns[i] = pkt.reader.input.readShort();
            }

            int size2 = pkt.reader.input.readShort();
            for (int i = 0; i < size2; i++) {
                short key = pkt.reader.input.readShort();
                byte val = pkt.reader.input.readByte();
                BattleScreen.settingMap.put(String.valueOf(key), String.valueOf(val));
            }

            try {
                // A missing state-data count leaves GameState.stateData as it was.
                size2 = pkt.reader.input.readByte();
            } catch (Exception e) {
                size2 = -1;
            }

            if (size2 >= 0) {
                GameState.stateData = new byte[size2];

                for (int i = 0; i < size2; i++) {
                    GameState.stateData[i] = pkt.reader.input.readByte();
                }
            }

            byte soundMode;
            try {
                // A missing sound mode defaults to 0, which turns sound off. A value of 1 turns it
                // on, and any other value leaves it unchanged.
                soundMode = pkt.reader.input.readByte();
            } catch (Exception e) {
                soundMode = 0;
            }

            if (soundMode == 0) {
                MainCanvas.mainMenu.soundEnabled = false;
            }

            if (soundMode == 1) {
                MainCanvas.mainMenu.soundEnabled = true;
            }

            short count = pkt.reader.input.readShort();
            for (int i = 0; i < count; i++) {
                // Each int is read and discarded, and RmsStore.closeStore runs once per int.
                pkt.reader.input.readInt();
                RmsStore.closeStore();
            }
        } catch (Exception e2) {
        }
    }

    public static void readMonsterData(Packet pkt) {
        try {
            // The id is read unsigned, 0..65535, and the rest of the packet is the data.
            int dataId = pkt.reader.input.readUnsignedShort();

            byte[] data = new byte[pkt.reader.input.available()];
            pkt.reader.input.read(data);
            // Ids below 1000 are monsters, and the cached spawner supplies fileIndex and
            // monsterId. When no spawner is cached, the failed lookup ends the handler before
            // anything is saved.
            if (dataId < 1000) {
                MonsterSpawner spawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(String.valueOf(dataId));
                MonsterFrame frame;
                (frame = new MonsterFrame(data, spawner.fileIndex)).title =
                        new StringBuilder("QUAI THU: ").append(spawner.monsterId).toString();
                ObjectList frames;
                (frames = new ObjectList()).add(frame);
                MonsterSpawner.dataCache.put(new StringBuilder().append(spawner.monsterId).toString(), frames);
                RmsStore.save(new StringBuilder("monst").append(spawner.fileIndex).toString(), data);
            } else {
                // ids in this range are not stored as effects
                boolean inSkipRange = dataId >= ChunkManager.mapObjectImageBase && dataId < ChunkManager.planeBase;

                EffectLoader loader;
                // Only ids with a registered loader are parsed and persisted. mapObjectImageBase is included
                // in the skipped range and planeBase is not.
                if (!inSkipRange && (loader = (EffectLoader) ImageCache.cache.lookup(new StringBuilder().append(dataId).toString())) != null) {
                    loader.parse(data);
                    RmsStore.save(new StringBuilder("eff").append(dataId).toString(), data);
                }
            }

        } catch (Exception e2) {
        }
    }

    public static void showAlert(Packet pkt) {
        try {
            String message = pkt.reader.input.readUTF();
            String detail = pkt.reader.input.readUTF();
            // An empty detail shows a single OK message. Otherwise both strings go to a confirm
            // dialog.
            if (detail.equals("")) {
                MainCanvas.showOk(message);
                return;
            }

            MainCanvas.showConfirm(message, detail);
        } catch (Exception e2) {
        }
    }

    public static void saveServerAddress() {
        try {
            LevelMenu.savedAddress = ServerInfo.host;
            int port = ServerInfo.port;
            LevelMenu.savedPort = 0;
            // The stored port text is always "0", because savedPort is reset just above.
            RmsStore.save("portSave", String.valueOf(LevelMenu.savedPort));
            RmsStore.save("addressSave", LevelMenu.savedAddress);
        } catch (Exception e2) {
        }
    }

    /**
     * Places or updates a skill effect. Wire order: mode, effect id, target id, duration, x, y,
     * target type, layer, highlight, an ignored byte, damage, level, enable and repeat flags, then
     * an optional rate.
     */
    public static void readEffectData(Packet pkt) {
        try {
            byte mode = pkt.reader.input.readByte();

            short effectId = pkt.reader.input.readShort();

            short targetId = pkt.reader.input.readShort();

            // a positive duration is counted from now
            int duration;
            // A positive duration becomes an absolute time, so 5000 gives now + 5000 ms. Zero or a
            // negative value is kept as is, so -1 stays -1.
            long endTime = (duration = pkt.reader.input.readInt())
                    + (duration > 0 ? System.currentTimeMillis() : 0L);

            short posX = pkt.reader.input.readShort();

            short posY = pkt.reader.input.readShort();

            byte targetType = pkt.reader.input.readByte();

            byte layer = pkt.reader.input.readByte();

            byte highlightFlag = pkt.reader.input.readByte();

            pkt.reader.input.readByte();

            int damage = pkt.reader.input.readInt();

            byte effectLevel = pkt.reader.input.readByte();

            byte enableFlag = pkt.reader.input.readByte();

            byte repeatFlag = pkt.reader.input.readByte();

            byte rate;
            try {
                rate = pkt.reader.input.readByte();
            } catch (Exception e) {
                rate = 0;
            }

            Sprite target = MainCanvas.mainMenu.findUnit(targetId, targetType);

            boolean highlight = false;
            // Damage on a type 0 target uses colour 1 and other types use colour 2. The number is
            // placed getHp() above the target's y.
            int color = 2;
            if (targetType == 0) {
                color = 1;
            }

            if (damage > 0 && target != null) {
                MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(damage).toString(), color, target.x, target.y - target.getHp(), 1, -2);
            }

            if (highlightFlag == 1) {
                highlight = true;
            }

            boolean enabled = false;
            // enabled and repeat are true when their byte is 0, the opposite sense of the
            // highlight byte, which is true only at 1.
            if (enableFlag == 0) {
                enabled = true;
            }

            boolean repeat = false;
            if (repeatFlag == 0) {
                repeat = true;
            }

            // Mode 0 makes a free effect with no end time and mode 2 one with endTime. Layer 0
            // goes into the unit list, any other layer to Effects.
            if (mode == 0) {
                SkillEffect effect;
                ((Actor) (effect = new SkillEffect((int) effectId, (int) posX, (int) posY, (long) effectLevel))).active = true;
                effect.rate = rate;
                if (layer == 0) {
                    MainCanvas.mainMenu.units.add(effect);
                } else {
                    Effects.add(effect);
                }
            } else if (mode == 2) {
                SkillEffect effect;
                ((Actor) (effect = new SkillEffect(effectId, posX, posY, endTime, effectLevel))).active = true;
                effect.rate = rate;
                if (layer == 0) {
                    MainCanvas.mainMenu.units.add(effect);
                } else {
                    Effects.add(effect);
                }
            }

            // Mode 1 hands everything, including endTime and rate, to the target. A mode other
            // than 0, 1 or 2 does nothing.
            if (mode == 1 && target != null) {
                target.addOrUpdateEffect(effectId, posX, posY, endTime, highlight, enabled, repeat, effectLevel, rate);
            }

        } catch (Exception e2) {
        }
    }


    /**
     * Sets a unit's hp and max hp and floats the changes above it. The status byte is optional;
     * when present, statuses 0 to 3 float with styles 8 to 11.
     */
    public static void showFloatingText(Packet packet) {
        try {
            short entityId = packet.reader.input.readShort();
            int hp = packet.reader.input.readInt();
            int maxHp = packet.reader.input.readInt();
            int mpDelta = packet.reader.input.readInt();
            int epDelta = packet.reader.input.readInt();
            byte objectType = packet.reader.input.readByte();
            byte color = packet.reader.input.readByte();
            String text = packet.reader.input.readUTF();
            Sprite target = MainCanvas.mainMenu.findUnit(entityId, objectType);

            byte status = -1;
            try {
                status = packet.reader.input.readByte();
            } catch (Exception e) {
            }
            if (status != -1 && target != null) {
                // For any target other than the player, with soundToggles[2] off, no status text is
                // shown, and the health update below still runs.
                if (!target.equals(BattleScreen.player) && !MainCanvas.particles.soundToggles[2]) {
                    // no status text for this target
                } else if (status == 0) BattleScreen.addFloatText("", target.x, target.y - 35, 8, true);
                else if (status == 1) BattleScreen.addFloatText("", target.x, target.y - 35, 9, true);
                else if (status == 2) BattleScreen.addFloatText("", target.x, target.y - 35, 10, true);
                else if (status == 3) BattleScreen.addFloatText("", target.x, target.y - 35, 11, true);
            }

            if (target == null) return;
            target.setHp(hp);
            target.setMaxHp(maxHp);

            // 仅对 player 或开启 particles 玩家显示
            if (target.equals(BattleScreen.player) || MainCanvas.particles.soundToggles[2]) {
                // Positive mp changes float with a leading + in style 7. Negative ones already
                // carry their minus, so -12 shows as -12 in style 1. Ep changes use styles 6 and 5
                // in the same way.
                if (mpDelta > 0)
                    BattleScreen.addFloatText("+" + mpDelta, target.x, target.y - 35, 7, true);
                else if (mpDelta < 0)
                    BattleScreen.addFloatText(mpDelta + "", target.x, target.y - 35, 1, true);

                if (epDelta > 0)
                    BattleScreen.addFloatText("+" + epDelta, target.x, target.y - 35, 6, true);
                else if (epDelta < 0)
                    BattleScreen.addFloatText(epDelta + "", target.x, target.y - 35, 5, true);

                if (!text.equals(""))
                    BattleScreen.addFloatText(text, target.x, target.y - 35, color, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds a chat line, filed under the sender when the system prefix is empty and under the
     * prefix otherwise.
     */
    public static void receiveChatMessage(Packet packet) {
        try {
            String sender = packet.reader.input.readUTF();
            String content = packet.reader.input.readUTF();
            byte channel = packet.reader.input.readByte();
            String sysPrefix;
            if ((sysPrefix = packet.reader.input.readUTF()).equals("")) {
                if (!MainCanvas.chatScreen.active)
                    MainCanvas.inbox.addEntry(sender, (byte) 0, Strings.chatNotice, 0);
                MainCanvas.chatScreen.addChat(sender, sender + ": ", content, (byte) 0, false);

                if (MainCanvas.chatScreen != null && !MainCanvas.chatScreen.active) {
                    // bombCount only rises when it is 0 or below, so 0 becomes 1 while 3 stays 3.
                    if (BattleScreen.bombCount <= 0)
                        BattleScreen.bombCount++;
                }
                // Plain messages on channel 1 also call prepareScreen.
                if (channel == 1) {
                    MainCanvas.prepareScreen();
                }
            } else {
                // 带系统前缀的消息
                if (!MainCanvas.chatScreen.active) {
                    MainCanvas.inbox.addEntry(sysPrefix, (byte) 0, sender + ": " + Strings.chatNotice, 0);
                }
                MainCanvas.chatScreen.addChat(sysPrefix, sender + ": ", content, (byte) 0, false);

                if (MainCanvas.chatScreen != null && !MainCanvas.chatScreen.active) {
                    if (BattleScreen.bombCount <= 0)
                        BattleScreen.bombCount++;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void updatePlayerStatus(Packet packet) {
        try {
            short entityId = packet.reader.input.readShort();
            byte statusType = packet.reader.input.readByte();
            byte value = packet.reader.input.readByte();
            // The second byte is the unit type used in the lookup, and the third is the pk mode
            // set on the unit.
            Sprite target = MainCanvas.mainMenu.findUnit(entityId, statusType);
            if (target != null) {
                target.setPkMode(value);
            }
        } catch (Exception e) {
        }
    }

    public static void receiveSystemMessage(Packet packet) {
        try {
            byte channel;
            // Only channel 0 reads a text. Other channels leave the rest of the packet unread.
            if ((channel = packet.reader.input.readByte()) == 0) {
                String text = packet.reader.input.readUTF();
                MainCanvas.inbox.addEntry(text, (byte) 1, Strings.systemNotice, 0);
                BattleScreen.bombCount++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 添加列表条目
     */
    public static void addListEntry(Packet packet) {
        try {
            short iconId = packet.reader.input.readShort();
            String sender = packet.reader.input.readUTF();
            int nameColor = packet.reader.input.readInt();

            MenuScreen menu = MainCanvas.inbox;
            String text = Strings.entryText;
            // The sound plays for every packet, whether or not the entry is new.
            SoundManager.playSfx(29, SoundManager.musicVolume);

            // 尚无该条目时新建，并重新计算可见范围
            ActionCommand entry;
            if ((entry = MenuScreen.findEntry(sender, (byte) 4)) == null) {
                entry = new ActionCommand(0, 4, sender, text);
                entry.posX = iconId;
                MenuScreen.entries.add(entry);
                menu.onEnter();
                // Worked example: offset 120 and rowHeight 40 give firstVisibleIndex 3. With
                // visibleRows 5, lastVisibleIndex is 8. With 6 entries it becomes last 6, first 1.
                // With 3 entries, first would be -2, so it is clamped to 0.
                menu.firstVisibleIndex = menu.scrollBar.yValue / menu.rowHeight;
                menu.lastVisibleIndex = menu.firstVisibleIndex + menu.visibleRows;
                if (menu.lastVisibleIndex > MenuScreen.entries.size()) {
                    menu.lastVisibleIndex = MenuScreen.entries.size();
                    menu.firstVisibleIndex = menu.lastVisibleIndex - menu.visibleRows;
                }
                if (menu.firstVisibleIndex < 0) {
                    menu.firstVisibleIndex = 0;
                }
            }
            // A sender equal to Strings.chatNotice only adds or finds the entry. Any other sender
            // raises pendingCount and updates the entry's slot, rank and icon.
            if (sender.compareTo(Strings.chatNotice) != 0) {
                BattleScreen.pendingCount++;
                entry.slot = 1;
                entry.rank = nameColor;
                entry.posX = iconId;
                // A separate copy goes into cachedEntries, at most once per sender.
                if (MenuScreen.findCachedEntry(sender, (byte) 4) == null) {
                    ActionCommand copy = new ActionCommand(entry.cmdId, entry.count, entry.targetName, entry.message);
                    copy.posX = iconId;
                    MenuScreen.cachedEntries.add(copy);
                }
            }
            BattleScreen.bombCount++;
        } catch (Exception e) {
        }
    }

    /**
     * 列表数据显示
     */
    public static void showListPopup(Packet packet) {
        // Builds a popup list by type: types 0 and 2 read sprite records and type 1 reads
        // name-and-byte notices, each followed by extra strings. Other types show nothing.
        try {
            byte dataType = packet.reader.input.readByte();
            String title = packet.reader.input.readUTF();
            short itemCount = packet.reader.input.readShort();

            if (dataType == 0) {
                ObjectList sprites = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    BaseSprite sprite = new BaseSprite();
                    sprite.spriteId = packet.reader.input.readShort();
                    sprite.name = packet.reader.input.readUTF();
                    sprite.iconId = (short) packet.reader.input.readUnsignedByte();
                    sprite.sortKey = packet.reader.input.readInt();
                    sprite.timestamp = packet.reader.input.readLong();
                    sprite.unitType = packet.reader.input.readByte();
                    // Type 0 records carry a string at this point that is read and dropped. Type 2
                    // records carry an int in the same place.
                    packet.reader.input.readUTF();
                    if (dataType == 1) {
                        // 此信息未使用，读取后丢弃
                        packet.reader.input.readByte();
                    }
                    short[] states = new short[packet.reader.input.readByte()];
                    for (int j = 0; j < states.length; j++) {
                        states[j] = packet.reader.input.readShort();
                    }
                    sprite.loadShorts(states);
                    sprites.add(sprite);
                }
                String[] extra = new String[packet.reader.input.readByte()];
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = packet.reader.input.readUTF();
                }
                MainCanvas.popup.initList(sprites, dataType, title, extra);
            } else if (dataType == 1) {
                ObjectList entries = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    String name = packet.reader.input.readUTF();
                    byte param2 = packet.reader.input.readByte();
                    // The notice's first value is its position in the packet.
                    entries.add(new NoticeEntry((byte) i, param2, name));
                }
                String[] extra = new String[packet.reader.input.readByte()];
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = packet.reader.input.readUTF();
                }
                MainCanvas.popup.initList(entries, dataType, title, extra);
            } else if (dataType == 2) {
                ObjectList players = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    BaseSprite player = new BaseSprite();
                    player.spriteId = packet.reader.input.readShort();
                    player.name = packet.reader.input.readUTF();
                    player.iconId = (short) packet.reader.input.readUnsignedByte();
                    player.sortKey = packet.reader.input.readInt();
                    player.timestamp = packet.reader.input.readLong();
                    player.unitType = packet.reader.input.readByte();
                    packet.reader.input.readInt();
                    short[] states = new short[packet.reader.input.readByte()];
                    for (int j = 0; j < states.length; j++) {
                        states[j] = packet.reader.input.readShort();
                    }
                    player.loadShorts(states);
                    players.add(player);
                }
                String[] extra = new String[packet.reader.input.readByte()];
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = packet.reader.input.readUTF();
                }
                MainCanvas.popup.initList(players, dataType, title, extra);
            }
        } catch (Exception e) {
        }
    }

/*
 * Decodes the payloads of incoming server packets and applies them to the
 * game state and its screens.
 */

    /**
     * Party packet: type 0 carries the member list and opens the party panel,
     * type 1 carries a party notice for the message list.
     */
    public static void handleParty(Packet packet) {
        try {
            switch (((packet).reader).input.readByte()) {
                case 0: {
                    ObjectList members = new ObjectList();
                    // Members are flagged as leader by comparing their name with the leader
                    // string.
                    String leader = ((packet).reader).input.readUTF();
                    byte memberCount = ((packet).reader).input.readByte();
                    int i = 0;
                    while (i < memberCount) {
                        PartyMember member = new PartyMember();
                        member.name = ((packet).reader).input.readUTF();
                        if (member.name.equals(leader)) {
                            member.leader = true;
                        }
                        member.level = ((packet).reader).input.readShort();
                        member.info = ((packet).reader).input.readUTF();
                        member.status = ((packet).reader).input.readByte();
                        members.add(member);
                        i++;
                    }
                    PartyPanel p = MainCanvas.popup;
                    p.scroll.centerOn(0);
                    p.rowHeight = 40;
                    p.hint = leader;
                    p.mode = 3;
                    p.items = members;
                    p.width = 140;
                    p.height = 130;
                    // The panel is 140 by 130 and centred, so a 240 by 320 screen puts it at (50,
                    // 95) with the close button at y 227.
                    p.posX = MainCanvas.screenWidth / 2 - p.width / 2;
                    p.posY = MainCanvas.screenHeight / 2 - p.height / 2;
                    p.closeButton = new MenuItem("\u0110\u00f3ng", p, 200);
                    p.closeButton.setOffset(p.posX + p.width / 2 - MenuItem.itemHeight / 2,
                            p.posY + p.height + 2);
                    p.menuItems.items.removeAllElements();
                    // Menu ids are 2 for the first entry, 1 and 3 for the two leader-only entries
                    // and 4 for the last. Each MenuItem is created with the panel as its listener.
                    p.menuItems.add(new MenuItem("R\u1eddi \u0111\u1ed9i", p, 2));
                    // Only the party leader gets the kick and disband entries
                    if (BattleScreen.player.name.equals(leader)) {
                        p.menuItems.add(new MenuItem("Tr\u1ee5c xu\u1ea5t", p, 1));
                        p.menuItems.add(new MenuItem("Gi\u1ea3i t\u00e1n", p, 3));
                    }
                    p.menuItems.add(new MenuItem("Ch\u00e1t nh\u00f3m", p, 4));
                    p.title = Strings.partyTitle;
                    p.selectedIndex = -1;
                    p.active = true;
                    MainCanvas.mainMenu.focusIndex = 0;
                    break;
                }
                case 1: {
                    String notice = ((packet).reader).input.readUTF();
                    // A notice goes to the inbox as kind 2 and raises bombCount.
                    MainCanvas.inbox.addEntry(notice, (byte) 2, Strings.partyNotice, 0);
                    BattleScreen.bombCount++;
                    return;
                }
                default:
                    return;
            }
        } catch (Exception pe) {
        }
    }

    public final void drawOverlay(Painter painter, int id, int x, int y, Object data) {
    }

    /**
     * Drives either the global banner or a per-owner countdown. Wire order: type byte, owner id,
     * message and duration in seconds, then an optional code and clear byte that default to -1.
     */
    public final void handleTimedBuff(Packet packet) {
        byte clear;
        short owner;
        String message;
        int durationSecs;
        short code;
        byte isSelf;
        try {
            isSelf = ((packet).reader).input.readByte();
            owner = ((packet).reader).input.readShort();
            message = ((packet).reader).input.readUTF();
            durationSecs = ((packet).reader).input.readInt();
            try {
                code = ((packet).reader).input.readShort();
                clear = ((packet).reader).input.readByte();
            } catch (Exception pe) {
                code = -1;
                clear = -1;
            }
            long expiresAt = GameUtils.now() + durationSecs * 1000;
            // Any type other than -1 drives the banner; -1 updates the countdown of an owner
            if (isSelf != -1) {
                // A positive duration replaces the banner, zero removes it, and a negative
                // duration leaves it unchanged.
                if (durationSecs > 0) {
                    BattleScreen.banner = new CountdownBar(expiresAt, message);
                }
                if (durationSecs == 0) {
                    BattleScreen.banner = null;
                }
            }
            if (isSelf == -1 && durationSecs >= 0) {
                boolean found = false;
                Countdown sprite = null;
                int si = 0;
                // Finds the countdown for this owner or creates one. Either way its text, code and
                // expiry are rewritten, so 30 seconds gives now + 30000 ms.
                while (si < BattleScreen.activeSprites.size()) {
                    Countdown s = (Countdown) BattleScreen.activeSprites
                            .get(si);
                    if (s != null && s.ownerId == owner) {
                        sprite = s;
                        found = true;
                        break;
                    }
                    si++;
                }
                if (!found) {
                    sprite = new Countdown(owner, code, durationSecs,
                            message, clear);
                    BattleScreen.activeSprites.add(sprite);
                }
                if (sprite != null) {
                    sprite.text = message;
                    sprite.code = code;
                    sprite.expiresAt = System.currentTimeMillis()
                            + ((long) durationSecs * 1000L);
                    // A clear byte of -2 marks the countdown expired straight away.
                    if (clear == -2) {
                        sprite.expired = true;
                    }
                }
            }
        } catch (Exception pe) {
        }
    }

    public static void handleItemList(Packet packet) {
        try {
            byte count = ((packet).reader).input.readByte();
            String type = ((packet).reader).input.readUTF();
            ObjectList entries = new ObjectList();
            int i = 0;
            // Each entry is a sprite id, an object type and an int stored as level. The list opens
            // under the packet's title string.
            while (i < count) {
                ItemEntry e = new ItemEntry();
                e.spriteId = ((packet).reader).input.readShort();
                e.objectType = ((packet).reader).input.readByte();
                e.level = ((packet).reader).input
                        .readInt();
                new StringBuilder("so luong item ").append(
                        e.level);
                GameUtils.reserve();
                entries.add((Object) e);
                i++;
            }
            MainCanvas.showListMenu(type, entries);
        } catch (Exception pe) {
        }
    }

    public static void handleBigImage(Packet packet) {
        try {
            byte type = ((packet).reader).input.readByte();
            int size = ((packet).reader).input.readInt();
            // A size of zero or below saves nothing. The key combines the type and the current map
            // id, so type 2 on map 15 gives bigimgmap2@15 before getResourcePath is applied.
            if (size > 0) {
                byte[] data = new byte[size];
                int i = 0;
                while (i < size) {
                    data[i] = ((packet).reader).input
                            .readByte();
                    i++;
                }
                RmsStore.save(MainCanvas.getResourcePath(new StringBuilder("bigimgmap").append(type).append("@")
                        .append(MapManager.mapId).toString()), data);
            }
        } catch (Exception pe) {
        }
    }

    public static void handleShortArray(Packet packet) {
        try {
            // ids is cleared first, so a failed count leaves it null. A count of zero leaves an
            // empty array, and a partial read leaves zeros in the remaining slots.
            MainCanvas.mainMenu.ids = null;
            byte len = ((packet).reader).input.readByte();
            MainCanvas.mainMenu.ids = new short[len];
            int i = 0;
            while (i < len) {
                MainCanvas.mainMenu.ids[i] = ((packet).reader).input
                        .readShort();
                i++;
            }
        } catch (Exception pe) {
        }
    }

    public static void handleSelectMenu(Packet packet) {
        try {
            // badgeId is reset first, so a failed read leaves it at -1.
            MainCanvas.popup.badgeId = -1;
            ObjectList groups = new ObjectList();
            String title = ((packet).reader).input.readUTF();
            byte groupCount = ((packet).reader).input.readByte();
            // pageCount starts as one line per group title plus one per option, so groups of 3 and
            // 4 options give 2 + 7 = 9.
            int totalLines = 0 + groupCount;
            int g = 0;
            while (g < groupCount) {
                OptionList group = new OptionList();
                group.title = ((packet).reader).input
                        .readUTF();
                byte entryCount = ((packet).reader).input.readByte();
                totalLines += entryCount;
                group.options = new String[entryCount];
                int k = 0;
                while (k < entryCount) {
                    group.options[k] = ((packet).reader).input.readUTF();
                    k++;
                }
                groups.add(group);
                g++;
            }
            MainCanvas.popup.badgeId = ((packet).reader).input.readShort();
            PartyPanel p = MainCanvas.popup;
            String title2 = title;
            p.scroll.centerOn(0);
            p.rowHeight = 40;
            p.pageCount = totalLines;
            p.mode = 4;
            p.items = groups;
            p.width = 140;
            p.height = 130;
            // The width is 200, shrunk to the screen width on narrower screens.
            p.width = 200;
            if (p.width > MainCanvas.screenWidth) {
                p.width = MainCanvas.screenWidth;
            }
            p.posX = MainCanvas.screenWidth / 2 - p.width / 2;
            p.posY = MainCanvas.screenHeight / 2 - p.height / 2;
            p.closeButton = new MenuItem(Strings.closeText, p, 200);
            p.closeButton.setOffset(p.posX + p.width / 2 - MenuItem.itemHeight / 2,
                    p.posY + p.height + 2);
            p.selectedIndex = -1;
            p.title = title2;
            p.active = true;
            // Add the extra lines needed by entries that wrap
            int iComputedLines = 0;
            while (iComputedLines < groups.size()) {
                OptionList group = (OptionList) groups
                        .get(iComputedLines);
                if (group != null) {
                    int l = 0;
                    while (l < group.options.length) {
                        int extraPad = 0;
                        if (!MainCanvas.hasPointer) {
                            extraPad = 20;
                        }
                        // Options wrap at the panel width minus 20, or at the full width without a
                        // pointer. An option that wraps to three lines adds two to pageCount.
                        String[] wrapped = Fonts.wrapper.wrap(
                                group.options[l], p.width + extraPad - 20);
                        if (wrapped.length > 1) {
                            p.pageCount += wrapped.length - 1;
                        }
                        l++;
                    }
                }
                iComputedLines++;
            }
        } catch (Exception pe) {
        }
    }

    public static void handleCountdown(Packet packet) {
        try {
            String message = ((packet).reader).input.readUTF();
            byte secs = ((packet).reader).input.readByte();
            // -1 returns to the login screen with the message. Any other value sets a login
            // deadline secs seconds ahead, so 10 gives now + 10000 ms, and closes the connection.
            if (secs == -1) {
                LoginScreen.getInstance().show();
                MainCanvas.showOk(message);
                return;
            }
            LoadingScene.loginDeadline = GameUtils.now() + secs * 1000;
            ConnectionManager.getInstance().close();
        } catch (Exception pe) {
        }
    }

    public static void handleDetailPanel(Packet packet) {
        try {
            int entryValue = ((packet).reader).input.readInt();
            // The title is read before the detail, and the command below takes them in the
            // same title-then-detail order.
            String title = ((packet).reader).input.readUTF();
            String detail = ((packet).reader).input.readUTF();
            String option = ((packet).reader).input.readUTF();
            // The entry record uses the same layout as readWorldState's villager records.
            ItemEntry ev = new ItemEntry();
            ev.objectId = ((packet).reader).input.readShort();
            ev.objectType = ((packet).reader).input.readByte();
            ev.price = ((packet).reader).input.readShort();
            ev.relation = ((packet).reader).input.readByte();
            ev.name = ((packet).reader).input.readUTF();
            ev.marked = ((packet).reader).input.readByte();
            ev.shade = ((packet).reader).input.readByte();
            ev.spriteId = ((packet).reader).input.readShort();
            ev.housing = ((packet).reader).input.readByte();
            ev.isMale = ((packet).reader).input.readBoolean();
            ev.isAdult = ((packet).reader).input.readBoolean();
            ev.rank = ((packet).reader).input.readInt();
            ev.level = ((packet).reader).input.readInt();
            byte option2Count = ((packet).reader).input.readByte();
            int i = 0;
            while (i < option2Count) {
                Choice option2 = new Choice();
                option2.itemIndex = ((packet).reader).input.readShort();
                option2.flags = ((packet).reader).input.readByte();
                option2.count = ((packet).reader).input.readInt();
                option2.extra = ((packet).reader).input
                        .readInt();
                ev.items.add(option2);
                i++;
            }
            ev.seaLevel = ((packet).reader).input.readByte();
            MenuScreen ff = MainCanvas.inbox;
            String password2 = title;
            String opt = option;
            int entryValue2 = entryValue;
            String option3 = detail;
            int entryKind = 8;
            // The command is kind 8 with the option string as its target name. Value, entry, title
            // and detail travel with it.
            ActionCommand newCmd = new ActionCommand(0, 8, opt,
                    Strings.itemPrompt, entryValue2, ev, password2, option3);
            MenuScreen.entries.add(newCmd);
            ff.rebuildMenu();
            // Keep the visible window inside the entry list
            ff.firstVisibleIndex = ff.scrollBar.yValue / ff.rowHeight;
            ff.lastVisibleIndex = ff.firstVisibleIndex + ff.visibleRows;
            if (ff.lastVisibleIndex > MenuScreen.entries.size()) {
                ff.lastVisibleIndex = MenuScreen.entries.size();
                ff.firstVisibleIndex = ff.lastVisibleIndex - ff.visibleRows;
            }
            if (ff.firstVisibleIndex < 0) {
                ff.firstVisibleIndex = 0;
            }
            // The same command object goes into cachedEntries, while addListEntry stores a
            // separate copy.
            MenuScreen.cachedEntries.add(newCmd);
            SoundManager.playSfx(29, SoundManager.musicVolume);
            BattleScreen.bombCount++;
        } catch (Exception pe) {
        }
    }


    /**
     * Reads a load flag and a chunk count, then makes two passes over that count: first (id,
     * length, bytes) chunk payloads, then (id, count) pairs for ChapterInfo records. reader and
     * dChunk are the same stream, so the second pass continues where the first ended.
     */
    public static void readChunkData(final Packet packet) {
        try {
            final StreamReader reader = packet.reader;
            ChunkManager.loadFlag = reader.input.readByte();
            
            final StreamReader dChunk = packet.reader;
            final int dChunkSize = reader.input.readInt();
            
            // First pass: raw chunk payloads
            for(int i = 0; i < dChunkSize; i++) {
                short id = dChunk.input.readShort();
                // The length is a signed short. A negative length throws and skips everything
                // after it.
                byte[] data = new byte[dChunk.input.readShort()];
                dChunk.input.read(data);
                ChunkManager.parseChunk(data, id);
                
                if(GameUtils.debugMode) {}
            }
            
            // Default parts load after every chunk is parsed and before the counts are applied.
            BaseSprite.loadDefaultParts();
            
            // Second pass: counts per template, negative values are ignored
            for(int i = 0; i < dChunkSize; i++) {
                short id = dChunk.input.readShort();
                short count = dChunk.input.readShort();
                // When the count is 0 or above, a ChapterInfo missing from the cache makes the
                // assignment throw and stops the count pass. A negative count leaves the cached
                // value unchanged.
                ChapterInfo entity = (ChapterInfo) ChapterInfo.cache.lookup(String.valueOf(id));
                if(count >= 0) {
                    entity.count = count;
                    
                    if(GameUtils.debugMode) {}
                }
            }
        } catch (Exception e) {}
    }
    
    public static void readUnitList(final Packet packet) {
        try {
            // The list is cleared before reading, so with zero units it stays empty and the screen
            // is not attached.
            ItemListScreen.items.items.removeAllElements();
            final int unitSize = packet.reader.input.readByte();
            for(int i = 0; i < unitSize; i++) {
                ItemEntry e = new ItemEntry();
                e.objectId = packet.reader.input.readShort();
                e.flagged = true;
                e.name = packet.reader.input.readUTF();
                e.price = packet.reader.input.readShort();
                e.level = packet.reader.input.readByte();
                e.spriteId = packet.reader.input.readShort();
                e.housing = packet.reader.input.readByte();
                e.rank = packet.reader.input.readInt();
                e.titleIndex = packet.reader.input.readByte();
                
                int ext = packet.reader.input.readByte();
                for(int j = 0; j < ext; j++) {
                    Choice part = new Choice();
                    part.itemIndex = packet.reader.input.readShort();
                    part.flags = packet.reader.input.readByte();
                    part.count = packet.reader.input.readInt();
                    part.extra = packet.reader.input.readInt();
                    e.items.add(part);
                }
                
                e.seaLevel = packet.reader.input.readByte();
                short[] frames = new short[packet.reader.input.readByte()];
                for(int j = 0; j < frames.length; j++) {
                    frames[j] = packet.reader.input.readShort();
                }
                e.frames = frames;
                
                // Titles are read off the stream but not kept
                String[] title = new String[packet.reader.input.readByte()];
                for(int j = 0; j < title.length; j++) {
                    title[j] = packet.reader.input.readUTF();
                }
                
                ItemListScreen.items.add((Object) e);
                // attachTo runs once per unit read, not once after the loop.
                ItemListScreen.getInstance().attachTo(MainCanvas.mainMenu);
            }
        } catch (Exception ex) {}
    }
    
    public static void readWorldMessage(final Packet packet) {
        try {
            byte messageType;
            // Kind 1 sets map name, version and level, and kind 4 adds the map id. Kind 6 resets
            // GameState, kinds 0 and 3 load villager lists, kind 5 loads the NPC list and kind 2
            // starts a new map panel. Unknown kinds read nothing more.
            switch (messageType = packet.reader.input.readByte()) {
                case 1: {
                    GameState.mapName = packet.reader.input.readUTF();
                    GameState.mapVersion = packet.reader.input.readInt();
                    GameState.mapLevel = packet.reader.input.readByte();
                    break;
                }
                case 4: {
                    GameState.mapName = packet.reader.input.readUTF();
                    GameState.mapVersion = packet.reader.input.readInt();
                    GameState.mapLevel = packet.reader.input.readByte();
                    GameState.mapId = packet.reader.input.readShort();
                    break;
                }
                case 6: {
                    GameState.getInstance().reset();
                    break;
                }
                // ItemEntry list, read before the list is marked loaded. The entry layout matches
                // kind 3 except for the extra leading short here.
                case 0: {
                    GameState.villagerItems.clear();
                    // Leading short is skipped
                    int count = packet.reader.input.readShort();
                    
                    // The count is an unsigned byte, 0..255.
                    count = packet.reader.input.readUnsignedByte();
                    for(int i = 0; i < count; i++) {
                        ItemEntry villager = new ItemEntry();
                        villager.objectId = packet.reader.input.readShort();
                        ((Sprite) villager).objectType = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.relation = packet.reader.input.readByte();
                        villager.name = packet.reader.input.readUTF();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        
                        int objCount = packet.reader.input.readByte();
                        for(int j = 0; j < objCount; j++) {
                            Choice part = new Choice();
                            part.itemIndex = packet.reader.input.readShort();
                            part.flags = packet.reader.input.readByte();
                            part.count = packet.reader.input.readInt();
                            part.extra = packet.reader.input.readInt();
                            villager.items.add(part);
                        }
                        
                        villager.seaLevel = packet.reader.input.readByte();
                        villager.planeLevel = packet.reader.input.readByte();
                        // A planeLevel of -1 keeps a villager out of villagerList but not out of
                        // villagerItems. villagerList is not cleared here, so its entries add up
                        // across packets.
                        if(villager.planeLevel != -1) {
                            GameState.villagerList.add((Object) villager);
                        }
                        // While listLoaded is false, a villager with the same name as the selected
                        // one replaces it and triggers a refresh. Kind 3 sets listLoaded after its
                        // loop, and kind 0 does not.
                        if(!GameState.listLoaded) {
                            if(GameState.selectedVillager != null && GameState.selectedVillager.name.equals(villager.name)) {
                                GameState.selectedVillager = villager;
                                GameState.getInstance().refresh();
                            }
                        }
                        GameState.villagerItems.add((Object) villager);
                    }
                    GameState.villagersLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    break;
                }
                case 3: {
                    GameState.villagerItems.clear();
                    int count = packet.reader.input.readUnsignedByte();
                    for(int i = 0; i < count; i++) {
                        ItemEntry villager = new ItemEntry();
                        villager.objectId = packet.reader.input.readShort();
                        ((Sprite) villager).objectType = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.relation = packet.reader.input.readByte();
                        
                        villager.name = packet.reader.input.readUTF();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        
                        int objCount = packet.reader.input.readByte();
                        for(int j = 0; j < objCount; j++) {
                            Choice part = new Choice();
                            part.itemIndex = packet.reader.input.readShort();
                            part.flags = packet.reader.input.readByte();
                            part.count = packet.reader.input.readInt();
                            part.extra = packet.reader.input.readInt();
                            villager.items.add(part);
                        }
                        
                        villager.seaLevel = packet.reader.input.readByte();
                        villager.planeLevel = packet.reader.input.readByte();
                        if(villager.planeLevel != -1) {
                            GameState.villagerList.add((Object) villager);
                        }
                        if(!GameState.listLoaded) {
                            if((GameState.selectedVillager != null) && GameState.selectedVillager.name.equals(villager.name)) {
                                GameState.selectedVillager = villager;
                                GameState.getInstance().refresh();
                            }
                        }
                        GameState.villagerItems.add((Object) villager);
                    }
                    
                    GameState.villagersLoaded = true;
                    GameState.listLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    break;
                }
                case 5: {
                    int count = packet.reader.input.readByte();
                    GameState.npcList.clear();
                    for(int i = 0; i < count; i++) {
                        ItemEntry npc = new ItemEntry();
                        npc.objectId = packet.reader.input.readShort();
                        ((Sprite) npc).objectType = packet.reader.input.readByte();
                        npc.price = packet.reader.input.readShort();
                        npc.relation = packet.reader.input.readByte();
                        npc.name = packet.reader.input.readUTF();
                        npc.marked = packet.reader.input.readByte();
                        npc.shade = packet.reader.input.readByte();
                        npc.spriteId = packet.reader.input.readShort();
                        npc.housing = packet.reader.input.readByte();
                        npc.isMale = packet.reader.input.readBoolean();
                        npc.isAdult = packet.reader.input.readBoolean();
                        npc.rank = packet.reader.input.readInt();
                        npc.level = packet.reader.input.readInt();
                        int objCount = packet.reader.input.readByte();
                        for(int j = 0; j < objCount; j++) {
                            Choice part = new Choice();
                            part.itemIndex = packet.reader.input.readShort();
                            part.flags = packet.reader.input.readByte();
                            part.count = packet.reader.input.readInt();
                            part.extra = packet.reader.input.readInt();
                            npc.items.add(part);
                        }
                        
                        GameState.npcList.add((Object) npc);
                        // The selected NPC is swapped only when npcLoaded was already set by an
                        // earlier packet.
                        if(GameState.npcLoaded) {
                            if(GameState.selectedNpc != null && GameState.selectedNpc.name.equals(npc.name)) {
                                GameState.selectedNpc = npc;
                            }
                        }
                    }
                    GameState.npcLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    break;
                }
                case 2: {
                    byte type = packet.reader.input.readByte();
                    GameState state = GameState.getInstance();
                    GameState.mapId = -1;
                    if(type == 0) {
                        // Types 0 and 1 pick panel arguments 50 and 236. Other types keep the old
                        // panel, but the map fields are still cleared.
                        GameState.mapPanel = new MapPanel(50, '\0');
                    }
                    if(type == 1) {
                        GameState.mapPanel = new MapPanel(236, '\0');
                    }
                    state.mapCursor = 0;
                    GameState.mapData = null;
                    GameState.mapTiles = null;
                    GameState.mapObjects = null;
                    GameState.mapName = "";
                    GameState.mapVersion = 0;
                    break;
                }
            }
        } catch (Exception e) {}
    }

   public static void readPlayerTable(Packet packet) {
      try {
         // Kind -1 fills FormationScreen and kind 1 adds an inbox notice of kind 5. Kind 0 and any
         // other kind do nothing.
         switch(packet.reader.input.readByte()) {
         case -1: {
            FormationScreen.unitList.items.removeAllElements();
            FormationScreen.itemList.items.removeAllElements();
            FormationScreen.buttonLabels = null;
            FormationScreen.tabLabels = null;
            ObjectList groups = new ObjectList();
            byte groupCount = packet.reader.input.readByte();
            int total = groupCount + 0;

            for(int i = 0; i < groupCount; ++i) {
               OptionList group = new OptionList();
               group.title = packet.reader.input.readUTF();
               byte memberCount = packet.reader.input.readByte();
               total += memberCount;
               group.options = new String[memberCount];

               for(int j = 0; j < memberCount; ++j) {
                  group.options[j] = packet.reader.input.readUTF();
               }

               groups.add(group);
            }

            // lineCount is the number of groups plus members, so two groups of 3 and 2 give 7.
            FormationScreen.lineCount = total;
            FormationScreen.itemList = groups;
            ObjectList entities = new ObjectList();
            int entityCount = packet.reader.input.readUnsignedByte();

            BaseSprite entity;
            for(int i = 0; i < entityCount; ++i) {
               (entity = new BaseSprite()).name = packet.reader.input.readUTF();
               // chapterId is read unsigned, 0..255, as is the entity count.
               entity.chapterId = (short)packet.reader.input.readUnsignedByte();
               entity.infoText = packet.reader.input.readUTF();
               entity.statValue = packet.reader.input.readInt();
               entity.styleId = packet.reader.input.readByte();
               entity.level = packet.reader.input.readShort();
               entities.add(entity);
            }

            FormationScreen.unitList = entities;
            byte labelCount;
            String[] labels = new String[labelCount = packet.reader.input.readByte()];
            FormationScreen.buttonLabels = labels;
            int index = 0;

            // Reads every button label, then the tab labels, and attaches the screen once both are
            // filled.
            while(true) {
               if(index >= labelCount) {
                  labels = new String[labelCount = packet.reader.input.readByte()];
                  FormationScreen.tabLabels = labels;

                  for(index = 0; index < labelCount; ++index) {
                     FormationScreen.tabLabels[index] = packet.reader.input.readUTF();
                  }

                  FormationScreen.getInstance().attachTo(MainCanvas.mainMenu);
                  break;
               }

               FormationScreen.buttonLabels[index] = packet.reader.input.readUTF();
               ++index;
            }
            break;
         }
         case 0:
            break;
         case 1: {
            String message = packet.reader.input.readUTF();
            MainCanvas.inbox.addEntry(message, (byte)5, Strings.noticeTitle, 0);
            BattleScreen.bombCount++;
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void readWorldUpdate(Packet packet) {
      try {
         // stage and entries are reset before the type byte is read, so every type, including 3
         // and unknown ones, starts from an empty list.
         GameState.getInstance().stage = 0;
         GameState.entries.items.removeAllElements();
         switch(packet.reader.input.readByte()) {
         case 0: {
            // stage is read unsigned, 0..255, ahead of the entry count.
            GameState state;
            (state = GameState.getInstance()).stage = packet.reader.input.readUnsignedByte();
            int index = 0;

            byte count;
            for(count = packet.reader.input.readByte(); index < count; ++index) {
               ItemEntry entry = new ItemEntry();
               entry.objectId = packet.reader.input.readShort();
               ((Sprite) entry).objectType = packet.reader.input.readByte();
               entry.price = packet.reader.input.readShort();
               entry.relation = packet.reader.input.readByte();
               entry.name = packet.reader.input.readUTF();
               entry.marked = packet.reader.input.readByte();
               entry.shade = packet.reader.input.readByte();
               entry.spriteId = packet.reader.input.readShort();
               entry.housing = packet.reader.input.readByte();
               entry.isMale = packet.reader.input.readBoolean();
               entry.isAdult = packet.reader.input.readBoolean();
               entry.rank = packet.reader.input.readInt();
               entry.level = packet.reader.input.readInt();
               byte partCount = packet.reader.input.readByte();

               for(int j = 0; j < partCount; ++j) {
                  Choice part = new Choice();
                  part.itemIndex = packet.reader.input.readShort();
                  part.flags = packet.reader.input.readByte();
                  part.count = packet.reader.input.readInt();
                  part.extra = packet.reader.input.readInt();
                  entry.items.add(part);
               }

               entry.seaLevel = packet.reader.input.readByte();
               GameState.entries.add((Object) entry);
            }

            GameState.loaded = true;
            GameState.getInstance().attachTo(MainCanvas.mainMenu);
            break;
         }
         case 1: {
            byte resultType = packet.reader.input.readByte();
            short resultId = packet.reader.input.readShort();
            GameState state = GameState.getInstance();
            GameState.resultType = resultType;
            GameState.resultId = resultId;
            state.spinning = true;
            GameState.spinTick = 0;

            // six slashes placed 60 degrees apart on a circle around the centre (fixed point, /1024)
            for(int i = 0; i < 6; ++i) {
               // ringWidths must hold at least six widths, one per slash.
               SlashEffect slash = new SlashEffect(MathUtil.cos(i * 60 + state.spinAngle) * state.spinRadius / 1024
                     + state.centerX,
                     MathUtil.sin(i * 60 + state.spinAngle) * state.spinRadius / 1024 + state.centerY,
                     state.centerX, state.centerY, 25, 1, state.ringWidths[i]);
               // If MathUtil.cos(60) is 512, a radius of 100 places slash 1 at centerX + 50. Each
               // slash is given the centre as its second point.
               state.effects.add(slash);
            }

            // The particle emitter is added after the six slashes, so it sits last in the effects
            // list.
            ParticleEmitter emitter = new ParticleEmitter(0, state.centerX, state.centerY);
            state.effects.add(emitter);
            break;
         }
         case 2: {
            byte count = packet.reader.input.readByte();

            for(int i = 0; i < count; ++i) {
               ItemEntry entry = new ItemEntry();
               entry.objectId = packet.reader.input.readShort();
               ((Sprite) entry).objectType = packet.reader.input.readByte();
               entry.price = packet.reader.input.readShort();
               entry.relation = packet.reader.input.readByte();
               entry.name = packet.reader.input.readUTF();
               entry.marked = packet.reader.input.readByte();
               entry.shade = packet.reader.input.readByte();
               entry.spriteId = packet.reader.input.readShort();
               entry.housing = packet.reader.input.readByte();
               entry.isMale = packet.reader.input.readBoolean();
               entry.isAdult = packet.reader.input.readBoolean();
               entry.rank = packet.reader.input.readInt();
               entry.level = packet.reader.input.readInt();
               byte partCount = packet.reader.input.readByte();

               for(int j = 0; j < partCount; ++j) {
                  Choice part = new Choice();
                  // Types 2 and 4 read the part index as one unsigned byte rather than a short,
                  // unlike type 0.
                  part.itemIndex = (short)packet.reader.input.readUnsignedByte();
                  part.flags = packet.reader.input.readByte();
                  part.count = packet.reader.input.readInt();
                  part.extra = packet.reader.input.readInt();
                  entry.items.add(part);
               }

               entry.seaLevel = packet.reader.input.readByte();
               GameState.entries.add((Object) entry);
            }

            GameState.loaded = true;
            GameState.getInstance().attachTo(MainCanvas.mainMenu);
            break;
         }
         case 3:
            GameState.getInstance().refresh();
            break;
         case 4: {
            byte count = packet.reader.input.readByte();

            for(int i = 0; i < count; ++i) {
               ItemEntry entry = new ItemEntry();
               entry.objectId = packet.reader.input.readShort();
               ((Sprite) entry).objectType = packet.reader.input.readByte();
               entry.price = packet.reader.input.readShort();
               entry.relation = packet.reader.input.readByte();
               entry.name = packet.reader.input.readUTF();
               entry.marked = packet.reader.input.readByte();
               entry.shade = packet.reader.input.readByte();
               entry.spriteId = packet.reader.input.readShort();
               entry.housing = packet.reader.input.readByte();
               entry.isMale = packet.reader.input.readBoolean();
               entry.isAdult = packet.reader.input.readBoolean();
               entry.rank = packet.reader.input.readInt();
               entry.level = packet.reader.input.readInt();
               byte partCount = packet.reader.input.readByte();

               for(int j = 0; j < partCount; ++j) {
                  Choice part = new Choice();
                  part.itemIndex = (short)packet.reader.input.readUnsignedByte();
                  part.flags = packet.reader.input.readByte();
                  part.count = packet.reader.input.readInt();
                  part.extra = packet.reader.input.readInt();
                  entry.items.add(part);
               }

               entry.seaLevel = packet.reader.input.readByte();
               GameState.entries.add((Object) entry);
            }

            // Type 4 sets GameState.ready rather than loaded.
            GameState.ready = true;
            GameState.getInstance().attachTo(MainCanvas.mainMenu);
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void readEvent(Packet packet) {
      try {
         byte type = packet.reader.input.readByte();
         short id = packet.reader.input.readShort();
         int value = packet.reader.input.readInt();
         // The three fields are passed unchanged to queueEvent.
         BattleScreen.queueEvent(type, id, value);
      } catch (Exception e) {
         ;
      }

   }

/*
 * 服务器数据包处理器
 */

    public static void companionAttack(Packet packet) {
        try {
            short attackerId = packet.reader.input.readShort();
            byte skill = packet.reader.input.readByte();
            byte targetCount = packet.reader.input.readByte();
            ObjectList targets = new ObjectList();
            // Targets whose sprite is not found are skipped, so damages[i] is the damage of
            // targets.get(i). A negative count throws, and the outer catch drops the packet.
            int[] damages = new int[targetCount];
            int i = 0;
            while (i < targetCount) {
                short targetId = packet.reader.input.readShort();
                byte targetType = packet.reader.input.readByte();
                int damage = packet.reader.input.readInt();
                int remainingHp = packet.reader.input.readInt();
                Sprite target = MainCanvas.mainMenu.findUnit(targetId, targetType);
                if (target != null) {
                    target.setHp(remainingHp);
                    damages[targets.size()] = damage;
                    targets.add(target);
                }
                ++i;
            }
            // delay is an optional trailing short, and 30 is used when it is absent.
            short delay = 30;
            try {
                delay = packet.reader.input.readShort();
            }
            catch (Exception e) {
                // 旧版数据包没有这个字段
                delay = 30;
            }
            // findPetById is given the id from the packet. An unknown pet leaves the targets' hp
            // updated but plays nothing.
            Sprite attacker = BattleScreen.findPetById(attackerId);
            if (attacker != null) {
                attacker.applyListTyped(skill, targets, damages, delay);
                return;
            }
        }
        catch (Exception e) {
        }
    }

    public static void handleGameState(Packet packet) {
        try {
            switch (packet.reader.input.readByte()) {
                case 0: {
                    // points is zeroed before reading, so a failed packet leaves 0. The villager
                    // list is emptied before the villagers are read.
                    GameState.points = 0;
                    byte category = packet.reader.input.readByte();
                    GameState.getInstance().category = category;
                    GameState.villagerList.items.removeAllElements();
                    // level is read unsigned here, 0..255, while type 2 sets it from a signed
                    // short.
                    GameState.getInstance().level = packet.reader.input.readUnsignedByte();
                    byte villagerCount = packet.reader.input.readByte();
                    int i = 0;
                    while (i < villagerCount) {
                        ItemEntry villager = new ItemEntry();
                        villager.objectId = packet.reader.input.readShort();
                        ((Sprite) villager).objectType = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.relation = packet.reader.input.readByte();
                        villager.name = packet.reader.input.readUTF();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        byte choiceCount = packet.reader.input.readByte();
                        int j = 0;
                        while (j < choiceCount) {
                            Choice choice = new Choice();
                            choice.itemIndex = packet.reader.input.readShort();
                            choice.flags = packet.reader.input.readByte();
                            choice.count = packet.reader.input.readInt();
                            choice.extra = packet.reader.input.readInt();
                            villager.items.add(choice);
                            ++j;
                        }
                        villager.seaLevel = packet.reader.input.readByte();
                        GameState.villagerList.add((Object) villager);
                        ++i;
                    }
                    GameState.points = packet.reader.input.readInt();
                    GameState.listLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    return;
                }
                case 1: {
                    short targetId = packet.reader.input.readShort();
                    GameState state = GameState.getInstance();
                    GameState.effectFrame = 0;
                    GameState.effectTarget = targetId;
                    state.effectActive = true;
                    int i = 0;
                    // Six slashes start on a ring around (centerX, centerY) at angleOffset, +60, …
                    // +300 and all converge on the center. slashWidths needs at least 6 entries. A
                    // shorter array throws after some slashes were added, and the emitter is then
                    // not added.
                    while (i < 6) {
                        SlashEffect slash = new SlashEffect(MathUtil.cos(i * 60 + state.angleOffset) * state.radius / 1024 + state.centerX, MathUtil.sin(i * 60 + state.angleOffset) * state.radius / 1024 + state.centerY, state.centerX, state.centerY, 25, 1, state.slashWidths[i]);
                        state.effects.addElement(slash);
                        ++i;
                    }
                    state.effects.addElement(new ParticleEmitter(0, state.centerX, state.centerY));
                    return;
                }
                case 2: {
                    short level = packet.reader.input.readShort();
                    GameState.getInstance().level = level;
                    return;
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }

    public static void handleEntityAttribute(Packet packet) {
        try {
            // Only subtype 0 is handled. Other subtypes read nothing more.
            switch (packet.reader.input.readByte()) {
                case 0: {
                    short unitId = packet.reader.input.readShort();
                    byte attribute = packet.reader.input.readByte();
                    int value = packet.reader.input.readInt();
                    byte direction = packet.reader.input.readByte();
                    BattleScreen screen = MainCanvas.mainMenu;
                    // Scans from the newest unit backwards, so the highest index wins when several
                    // match. The match is on objectId equal to the id read and on objectType.
                    int index = screen.units.size() - 1;
                    Sprite found;
                    while (true) {
                        if (index < 0) {
                            found = null;
                            break;
                        }
                        Sprite candidate = (Sprite) screen.units.get(index);
                        if (candidate.objectId == unitId && candidate.objectType == direction) {
                            found = candidate;
                            break;
                        }
                        --index;
                    }
                    if (found != null) {
                        found.setAttribute(attribute, value);
                    }
                    break;
                }
            }
        }
        catch (Exception e) {
        }
    }

    public static void handleItemList2(Packet packet) {
        try {
            switch (packet.reader.input.readByte()) {
                case 0: {
                    // Only subtype 0 is handled: an id list, then an optional item count.
                    byte idCount = packet.reader.input.readByte();
                    GameState.itemIds = new short[idCount];
                    int i = 0;
                    while (i < idCount) {
                        GameState.itemIds[i] = packet.reader.input.readShort();
                        ++i;
                    }
                    GameState.itemList.items.removeAllElements();
                    byte itemCount = -1;
                    try {
                        itemCount = packet.reader.input.readByte();
                    }
                    catch (Exception e) {
                        itemCount = -1;
                    }
                    // 没有物品数量时使用默认列表
                    if (itemCount == -1) {
                        // This copies the shared defaultItems entries into a new list, so later
                        // changes made through GameState.itemList leave defaultItems as it is. A
                        // count of 0 leaves the cleared list empty.
                        GameState.itemList = new ObjectList();
                        for (int d = 0; d < BaseSprite.defaultItems.size(); d++) {
                            GameState.itemList.add(BaseSprite.defaultItems.get(d));
                        }
                    }
                    // These records have no seaLevel byte, unlike the villager records elsewhere.
                    // A negative count other than -1 leaves the list empty.
                    if (itemCount > 0) {
                        int j = 0;
                        while (j < itemCount) {
                            ItemEntry villager = new ItemEntry();
                            villager.objectId = packet.reader.input.readShort();
                            ((Sprite) villager).objectType = packet.reader.input.readByte();
                            villager.price = packet.reader.input.readShort();
                            villager.relation = packet.reader.input.readByte();
                            villager.name = packet.reader.input.readUTF();
                            villager.marked = packet.reader.input.readByte();
                            villager.shade = packet.reader.input.readByte();
                            villager.spriteId = packet.reader.input.readShort();
                            villager.housing = packet.reader.input.readByte();
                            villager.isMale = packet.reader.input.readBoolean();
                            villager.isAdult = packet.reader.input.readBoolean();
                            villager.rank = packet.reader.input.readInt();
                            villager.level = packet.reader.input.readInt();
                            byte choiceCount = packet.reader.input.readByte();
                            int k = 0;
                            while (k < choiceCount) {
                                Choice choice = new Choice();
                                choice.itemIndex = packet.reader.input.readShort();
                                choice.flags = packet.reader.input.readByte();
                                choice.count = packet.reader.input.readInt();
                                choice.extra = packet.reader.input.readInt();
                                villager.items.add(choice);
                                ++k;
                            }
                            GameState.itemList.add((Object) villager);
                            ++j;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Commands 0 and 1 close the dialog and send an item use for code and idx with flag 1 or 0.
     * Command 2 pages through BattleScreen.names, advancing mode with each press, and shows the
     * last page without a next button.
     */
    public final void handleCommand(int commandId, Object data) {
        switch (commandId) {
            case 0: {
                MainCanvas.clearDialog();
                PacketSender.getInstance().sendItemUse(this.code, this.idx, (byte) 1);
                return;
            }
            case 1: {
                MainCanvas.clearDialog();
                PacketSender.getInstance().sendItemUse(this.code, this.idx, (byte) 0);
                return;
            }
            case 2: {
                MenuEntry current = (MenuEntry) data;
                MenuEntry next = new MenuEntry();
                ++BattleScreen.mode;
                // 最后一页不再带后续命令
                if (BattleScreen.mode >= BattleScreen.names.length - 1) {
                    // With four names, modes 1 and 2 show a next button, and at mode 3 the last
                    // page is shown with null and true in place of a command.
                    MainCanvas.showDialogEx(BattleScreen.names[BattleScreen.mode], null, current.hitWidth, true);
                    return;
                }
                // hitWidth is carried forward to the next page's entry.
                next.hitWidth = current.hitWidth;
                MenuItem command = new MenuItem(ButtonImages.nextLabel, this, 2, next);
                MainCanvas.showDialogEx(BattleScreen.names[BattleScreen.mode], command, next.hitWidth, false);
                break;
            }
        }
    }

    public static void handleFlagUpdate(Packet packet) {
        try {
            // A missing byte leaves isTutorial unchanged.
            BattleScreen.isTutorial = packet.reader.input.readBoolean();
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Reads outside any try, so a read failure propagates to the caller. Action -2 closes the
     * trade, 0 opens it with the player's items, 1 locks the player's side and 2 fills in the
     * partner's offer.
     */
    public static void handleTrade(Packet packet) throws IOException {
        byte action = packet.reader.input.readByte();
        switch (action) {
            case -2: {
                (TradeScreen.getInstance()).close(false);
                return;
            }
            case 0: {
                short itemCount = packet.reader.input.readShort();
                ObjectList items = new ObjectList();
                int i = 0;
                while (i < itemCount) {
                    ItemEntry villager = new ItemEntry();
                    villager.readFrom(packet);
                    items.add((Object) villager);
                    ++i;
                }
                TradeScreen trade = TradeScreen.getInstance();
                trade.offerCellCount = packet.reader.input.readShort();
                String label = packet.reader.input.readUTF();
                ((TradeTab) TradeScreen.getInstance().tabs.get(2)).text = label;
                MainCanvas.clearDialog();
                TradeScreen screen = TradeScreen.getInstance();
                int size = items.size();
                if (size > 0) {
                    // 补齐到整行
                    int columns = screen.columns;
                    // Cells are rounded up to whole rows, and an exact multiple gets one more row.
                    // 7 items in 4 columns give 8 cells and 8 items give 12; zero columns would
                    // throw on the modulo.
                    screen.ownCellCount = size + (columns - size % columns);
                } else {
                    screen.ownCellCount = 0;
                }
                screen.ownItems = items;
                TradeScreen.getInstance().attachTo(MainCanvas.mainMenu);
                return;
            }
            case 1: {
                TradeScreen.getInstance().selfLocked = true;
                return;
            }
            case 2: {
                int offerValue = packet.reader.input.readInt();
                short offerCount = packet.reader.input.readShort();
                ObjectList offerItems = new ObjectList();
                int i = 0;
                while (i < offerCount) {
                    ItemEntry villager = new ItemEntry();
                    villager.readFrom(packet);
                    offerItems.add((Object) villager);
                    ++i;
                }
                TradeScreen screen = TradeScreen.getInstance();
                screen.partnerMoney = offerValue;
                screen.partnerItems = offerItems;
                // The flag is set last, so anything that checks partnerLocked sees partnerMoney and
                // partnerItems already filled.
                screen.partnerLocked = true;
                break;
            }
            default:
                break;
        }
    }

}
