package game.net.handler;

import app.game.BattleScreen;
import net.Packet;
import com.code.main.MainCanvas;

public final class PacketHandler implements CommandListener {

	/**
	 * Fields are read in fixed wire order, so reordering any read desynchronizes every later
	 * field. Any exception ends the update silently, leaving earlier fields already applied.
	 */
	public static void readEntityState(Packet pkt) {
		try {
			short id = pkt.stream.input.readShort();

			// An unknown id returns before the rest of the packet is read.
			BaseSprite gameObject = (BaseSprite) MainCanvas.mainMenu
					.findUnit(id, 0);

			if (gameObject == null) {
				return;
			}

			((Player2) gameObject).name = pkt.stream.input.readUTF();
			gameObject.currentHp = pkt.stream.input.readInt();
			gameObject.maxHp = pkt.stream.input.readInt();
			gameObject.kind = pkt.stream.input.readByte();

			// The count is a signed byte, so a count above 127 is negative, throws, and ends the
			// update through the outer catch.
			short utilities[] = new short[pkt.stream.input.readByte()];

			for (int cnt = 0; cnt < utilities.length; cnt++) {
				utilities[cnt] = pkt.stream.input.readShort();
			}

			((Player2) gameObject).ownerId = pkt.stream.input.readShort();
			gameObject.expValue = pkt.stream.input.readInt();
			gameObject.maxMp = pkt.stream.input.readInt();
			gameObject.setSlots(utilities);

			boolean flag2 = pkt.stream.input.readBoolean();
			gameObject.attackable = flag2;

			byte priority = pkt.stream.input.readByte();

			short targetId = pkt.stream.input.readShort();
			short icon = pkt.stream.input.readShort();
			gameObject.bossFlag = pkt.stream.input.readBoolean();

			((Player2) gameObject).iconId = icon;
			gameObject.targetId = targetId;
			gameObject.retreating = false;

			// A unit with a target is queued once, compared with equals.
			if (targetId != -1) {
				boolean exist = true;

				for (int i = 0; i < MainCanvas.mainMenu.messageQueue.size(); i++) {
					Sprite queuedSpr = (Sprite) MainCanvas.mainMenu.messageQueue.get(i);

					if (queuedSpr != null && queuedSpr.equals(gameObject)) {
						exist = false;
						break;
					}
				}

				if (exist) {
					MainCanvas.mainMenu.messageQueue.add(gameObject);
				}
			}

			// Clearing the target removes queued entries matching this unit's id.
			if (targetId == -1 && MainCanvas.mainMenu.messageQueue.size() > 0) {
				for (int i = 0; i < MainCanvas.mainMenu.messageQueue.size(); i++) {
					Sprite queuedSpr = (Sprite) MainCanvas.mainMenu.messageQueue.get(i);
					if (queuedSpr != null && queuedSpr != null
							&& queuedSpr.id == gameObject.id) {
						MainCanvas.mainMenu.messageQueue.remove(queuedSpr);
					}
				}
			}

			((Player2) gameObject).priority = priority;
			gameObject.attackable = flag2;
			gameObject.speed = (short) pkt.stream.input.readByte();
			gameObject.enabled = true;
			((Player2) gameObject).lastAttackId = pkt.stream.input.readShort();
			gameObject.effectId = pkt.stream.input.readShort();
			gameObject.targetType = pkt.stream.input.readByte();
			gameObject.label = pkt.stream.input.readUTF();

			// Trailing fields may be absent; defaults are used then
			boolean flashed = false;

			try {
				flashed = pkt.stream.input.readBoolean();
			} catch (Exception ex) {

			}

			gameObject.flashed = flashed;

			short target = -1;

			try {
				target = pkt.stream.input.readShort();
			} catch (Exception ex) {

			}

			// A target of -1 removes the unit's actor; otherwise an existing actor is retargeted
			// or a new one is added.
			Sprite cTarget = BattleScreen.findUnitById2(gameObject.id);

			if (target != -1) {
				if (cTarget == null) {
					MonsterActor act = new MonsterActor(gameObject, target);
					MainCanvas.mainMenu.units.add(act);
				} else {
					cTarget.setTarget(target);
				}
			} else {
				if (cTarget != null) {
					MainCanvas.mainMenu.units.remove(cTarget);
				}
			}

			short attackId = -1;

			try {
				attackId = pkt.stream.input.readShort();
			} catch (Exception ex) {

			}

			gameObject.attackTarget = attackId;
			gameObject.extraData = new byte[pkt.stream.input.readByte()];
			pkt.stream.input.read(gameObject.extraData);

			gameObject.setMode(pkt.stream.input.readShort());

			// (index, value) pairs
			byte slots[] = new byte[pkt.stream.input.readByte()];

			if (slots.length > 0) {
				pkt.stream.input.read(slots);

				// Bytes are (index, value) pairs; an odd trailing byte is ignored. For example,
				// [2, 5, 9, 1] sets slot 2 to 5 and slot 9 to 1.
				for (int cnt = 0; cnt + 1 < slots.length; cnt += 2) {
					int slotId = slots[cnt];
					byte slotValue = slots[cnt + 1];

					// Negative or too-large indexes are skipped rather than thrown.
					if (slotId >= 0 && slotId < gameObject.slotValues.length) {
						gameObject.slotValues[slotId] = slotValue;
					}
				}
			}

			// (index, value) pairs
			byte states[] = new byte[pkt.stream.input.readByte()];

			if (states.length > 0) {
				pkt.stream.input.read(states);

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
				extraId = pkt.stream.input.readShort();
			} catch (Exception ex) {

			}

			gameObject.extraId = extraId;
		} catch (Exception ex) {
			;
		}
	}
}
