/*
 * Wraps a Vector as a list whose index-based get, set and removeAt ignore out-of-range indices
 * instead of throwing. QueueWriter uses one as its outgoing queue, always taking index 0.
 */
package app.map;

import game.net.handler.ItemEntry;

import java.util.Vector;

public class ObjectList
{
  public Vector items = new Vector();

  public ObjectList() {}

  public ObjectList(byte b) {}
  
  public final void add(Object paramObject) {
	  items.addElement(paramObject);
  }

  public final boolean contains(Object paramObject)
  {
    return this.items.contains(paramObject);
  }

  /**
   * Returns 0 when items is null.
   */
  public final int size()
  {
    int i;
    if (this.items == null) {
      i = 0;
    }
    else
    {
      if (this.items == null) {
        return 0;
      }
      i = this.items.size();
    }
    return i;
  }

  /**
   * get(-1) and get(size()) both return null, so a null result may be a stored null or a bad
   * index.
   */
  public final Object get(int i)
  {
    Object obj;
    if ((i >= 0) && (i < this.items.size())) {
      obj = this.items.elementAt(i);
    }
    else {
      obj = null;
    }
    return obj;
  }
  
  public final void set(Object paramObject, int i)
  {
    if ((i >= 0) && (i < this.items.size())) {
      this.items.setElementAt(paramObject, i);
    }
  }
  
  public final void removeAt(int i)
  {
    if ((i >= 0) && (i < this.items.size()))
      this.items.removeElementAt(i);
  }

  public final void remove(Object paramObject)
  {
    this.items.removeElement(paramObject);
  }
  
  public final void clear()
  {
    this.items.removeAllElements();
  }

  /**
   * Same as add, but takes an ItemEntry.
   */
  public final void addTask(ItemEntry task)
  {
    this.items.addElement(task);
  }
}
