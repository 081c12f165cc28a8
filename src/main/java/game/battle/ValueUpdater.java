package game.battle;

import app.packet.PacketSender;

final class ValueUpdater implements Runnable
{
  private int oldValue;
  private int newValue;
  private GiftCodeScreen owner;
  
  ValueUpdater(GiftCodeScreen paramGiftCodeScreen, int paramInt1, int paramInt2)
  {
    this.owner = paramGiftCodeScreen;
    this.oldValue = paramInt1;
    this.newValue = paramInt2;
  }
  
  public final void run()
  {
    // A packet goes out only when the two values differ, and it carries oldValue.
    if (this.oldValue != this.newValue) {
      PacketSender.getInstance().sendSingleInt(this.oldValue);
    }
  }
}
