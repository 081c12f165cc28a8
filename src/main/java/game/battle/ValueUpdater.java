package game.battle;

import app.packet.PacketSender;

final class ValueUpdater implements Runnable
{
  private int tab;
  private int currentTab;
  private GiftCodeScreen owner;
  
  ValueUpdater(GiftCodeScreen owner, int tab, int currentTab)
  {
    this.owner = owner;
    this.tab = tab;
    this.currentTab = currentTab;
  }
  
  public final void run()
  {
    // The tab is asked for only when it is not the current one.
    if (this.tab != this.currentTab) {
      PacketSender.getInstance().sendSingleInt(this.tab);
    }
  }
}
