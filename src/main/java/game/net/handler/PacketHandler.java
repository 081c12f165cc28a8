package game.net.handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import app.game.BattleScreen;
import app.game.Connection;
import app.game.MainMenuScreen;
import app.game.Metrics;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.RmsStore;
import app.map.StreamReader;
import app.ui.ChatInput;
import app.ui.Fonts;
import net.Packet;
import com.code.main.MainCanvas;

/**
 * Each handler reads its fields in a fixed wire order and swallows exceptions. A short or
 * malformed packet ends handling at the failed read, and changes made before it stay.
 */
public final class PacketHandler implements CommandListener {
	public short code;
	public byte flag;
	private short speed = 5;
	public static short[] buffer = null;
	public static byte imageBatchId = -1;
	public static int counter = 0;
	public static int timer = 0;
	public Connection connection = null;

	static {
		// Runs once at class load. The created list is not kept.
		new ObjectList();
	}

	public final void forwardStrings(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s10 = packet.reader;
			String text = s10.input.readUTF();

			packet2 = packet;
			s10 = packet.reader;
			String label = s10.input.readUTF();

			// Each string is saved under its own key, then again as one combined record.
			RmsStore.save(RmsStore.keyName, text);
			RmsStore.save(RmsStore.keyLabel, label);

			// Both strings are also stored together as one record
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			try {
				// Record layout: a leading true flag, then the two strings as UTF.
				out.writeBoolean(true);
				out.writeUTF(text);
				out.writeUTF(label);
				RmsStore.save(RmsStore.keyAccount, stream.toByteArray());
				out.close();
			} catch (Exception e) {
			}

			// Runs even if the combined record fails, because that write has its own catch.
			PlayerUnit.initSlots();
		} catch (Exception exception) {
		}
	}

	public static void addNpcs(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s7 = packet.reader;
			// Signed byte, so a count above 127 reads as negative and the loop adds nothing.
			byte count = s7.input.readByte();

			// Wire order per NPC: three UTF strings, id, x, y, block x/y, block width/height
			// bytes, a short-length byte array, hp, power, frame byte. Every field is read before
			// any check, so the stream stays aligned.
			for (int n = 0; n < count; n++) {
				packet2 = packet;
				s7 = packet.reader;
				String text = s7.input.readUTF();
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
				// A negative length throws here. The catch below then drops the rest of the batch.
				byte[] b = new byte[len];
				for (int i = 0; i < len; i++) {
					packet2 = packet;
					s7 = packet.reader;
					b[i] = s7.input.readByte();
				}

				packet2 = packet;
				s7 = packet.reader;
				short hp = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				short power = s7.input.readShort();
				packet2 = packet;
				s7 = packet.reader;
				byte frame = s7.input.readByte();

				Sprite sprite = null;
				Sprite existing;
				if ((existing = MainCanvas.mainMenu.findUnit(id, 2)) != null) {
					existing.reset(id, x, y, text, hp, b, power);
				} else {
					Npc npc = new Npc(id, x, y, text, hp, b, power);
					sprite = npc;
					npc.info = label;
					npc.detail = detail;
					sprite.frame = frame;
				}

				// The area is marked blocked even when the position check below ends the packet.
				MapManager.markBlocked(blockX, blockY, blockW, blockH);

				// A live unit already stands at this position: stop handling the packet
				for (int i = 0; i < MainCanvas.mainMenu.units.size(); i++) {
					Sprite unit;
					if ((unit = (Sprite) MainCanvas.mainMenu.units.get(i)) != null && unit.isAlive()
							&& x == unit.x && y == unit.y) {
						// Returning here also skips every later NPC in the same packet, not just
						// this one. Units added earlier in the batch stay.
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
				short delay = s7.input.readShort();
				// Only flag 0 or 1 creates an item. Any other flag adds null entries.
				if (flag == 0) {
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
				MainCanvas.listMenu.initMenu(items, index, code, text, endTime);
			}

			if (flag == 1) {
				PopupMenu popup = MainCanvas.popup;
				popup.scroller.moveTo(0);
				popup.rowHeight = 40;
				popup.padding = 5;
				popup.items = items;
				popup.width = 140;
				popup.height = 130;
				popup.selectedIndex = index;
				popup.menuId = code;
				// Items sit 65 wide plus 10 of margin. With 3 items the width is 205, centred on
				// screen and 5 above the bottom edge.
				popup.width = items.size() * 65 + 10;
				popup.height = 79;
				popup.x = MainCanvas.screenWidth / 2 - popup.width / 2;
				popup.y = MainCanvas.screenHeight - popup.height - 5;
				for (int i = 0; i < items.size(); i++) {
					MenuItem item;
					if ((item = (MenuItem) items.get(i)) != null) {
						item.setType(2);
						item.setOffset(popup.x + 7 + i * 65, popup.y + 11);
					}
				}

				popup.closeButton = new MenuItem("\u0110\u00f3ng", popup, 200);
				int closeX = popup.x + popup.width / 2 - MenuItem.itemHeight / 2;
				popup.focusIndex = -1;
				popup.closeButton.setPosition(closeX, popup.y + popup.height + 2);
				popup.title = text;
				popup.visible = true;
				popup.closeButton = null;
			}
		} catch (Exception exception) {
			GameUtils.reserve();
		}
	}

	public static void showMessage(Packet packet) {
		try {
			Packet packet2 = packet;
			StreamReader s2 = packet.reader;
			String text = s2.input.readUTF();
			packet2 = packet;
			s2 = packet.reader;
			byte channel = s2.input.readByte();

			// An empty text is ignored. Channel 1 is also echoed to the chat line and entry list.
			if (!text.equals("")) {
				MainCanvas.addNotice(text, channel);
				if (channel == 1) {
					MainCanvas.tileMap.addLine(Strings.chatLabel, (byte) 0,
							Strings.chatLabel + ": " + Strings.chatLabel, 0);
					MainCanvas.rootScreen.showEntry(Strings.chatTag,
							Strings.chatLabel + ": ", text, (byte) 1, false);
				}
			}
		} catch (Exception exception) {
		}
	}

	public static void openDialog(Packet packet) {
		try {
			// Runs before any read, so an earlier dialog is cleared even if this packet fails.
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
			// Wire order: code, flag, button title, field count, then a label and colour byte per
			// field, then caption and subtitle.
			byte n = s5.input.readByte();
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
			target.saveVersion = (short) code;
			target.wrapped = false;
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
			// More than three fields switches to the scrolling layout.
			if (target.items.length > 3) {
				target.scrolling = true;
			}

			target.listMode = true;
			if (target.scrolling) {
				target.boxWidth = MainCanvas.screenWidth / 4 * 3;
				// Four fifths of the screen height, clamped to 210..280. On a 320-high screen that
				// gives 256.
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
					target.boxY = 0;
				}
			} else {
				// Each field takes the line height plus 18 with a pointer or 25 without. Then fps
				// and padding are added.
				target.boxHeight = (ChatInput.getLineHeight()
						+ (MainCanvas.hasPointer ? 18 : 25)) * target.itemLabels.length + MainCanvas.fps;
				target.boxHeight += target.padding;
				target.boxX = MainCanvas.screenCenterX - target.boxWidth / 2;
				target.boxY = MainCanvas.screenHeight / 2 - target.boxHeight / 2 - MenuItem.itemWidth / 2;
			}

			for (i = 0; i < target.items.length; i++) {
				ChatInput.getLineHeight();
				target.items[i] = new ChatInput(target.boxX + 10,
						target.boxY + 8 + i * 46 + target.selectedIndex + MainCanvas.fps,
						target.boxWidth - 20, Metrics.fieldHeight + (MainCanvas.hasPointer ? 8 : 2));
				target.items[i].setText("");
				boolean paused = GameUtils.paused;
				if (GameUtils.showHints) {
					target.items[i].placeholder = labels[i];
				}

				target.items[i].colorIndex = b[i];
			}

			target.leftButton = new MenuItem(title, target, 1);
			if (MainCanvas.hasPointer) {
				target.leftButton.setOffset(target.boxX, target.boxY + target.boxHeight + 2);
			} else {
				target.rightLabel = target.leftButton;
			}

			target.rightButton = new MenuItem("", target, 0);
			if (MainCanvas.hasPointer) {
				target.rightButton.label = Strings.closeLabel;
				target.rightButton.setOffset(target.boxX + target.boxWidth - MenuItem.itemHeight,
						target.boxY + target.boxHeight + 2);
			} else {
				target.rightButton.setPosition(0, MainCanvas.screenHeight - 20);
			}

			target.currentIndex = 0;
			target.centerX2 = Fonts.defaultFont.stringWidth(target.caption);
			target.rowHeight = 50;
			if (!MainCanvas.hasPointer) {
				target.rowHeight = 40;
				target.leftLabel = target.rightButton;
				target.leftLabel.label = Strings.closeLabel;
				// With zero fields this index throws, and the catch skips show().
				target.items[target.currentIndex].setFocused(true);
				target.bottomLabel = target.items[target.currentIndex].label;
			}

			target.subtitle = subtitleText;
			MainCanvas.settingsScreen.show();
			MainCanvas.mainMenu.cameraMode = 0;
		} catch (Exception exception) {
		}
	}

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
			short delay = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			short endIndex = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			short extra = s3.input.readShort();
			packet2 = packet;
			s3 = packet.reader;
			byte mode = s3.input.readByte();
			// All fields are read whatever the mode. Mode 0 applies them, mode 1 returns to the
			// main menu, and other values change nothing.
			if (mode == 0) {
				BattleScreen.player.stateFlag = flag;
				short[] s = new short[] { index, delay, endIndex, extra };
				BattleScreen.player.setStats(s);
				BattleScreen.player.itemId = index;
				BattleScreen.player.level = delay;
				BattleScreen.player.qualityLevel = endIndex;
				BattleScreen.player.extra = extra;
			}

			if (mode == 1) {
				MainMenuScreen.getInstance().show();
			}
		} catch (Exception exception) {
		}
	}

}
