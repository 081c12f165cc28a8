/*
 * Plain record of an item's title, description, rarity, index, quantity and price.
 */
package game.net.handler;

public final class ItemInfo
{
    public String title;
    public String description;
    public byte rarity;
    public int index;
    public int quantity;
    public short price;

    public ItemInfo() {
        this.rarity = 0;
        this.price = 0;
    }
}
