/*
 * Steps through an ordered list of tutorial items. Only the current item, at index progress, is
 * active at any time. proceed() advances past items that have no trigger, and handle() advances
 * only when the given trigger equals the current item's trigger. Listeners are told after each
 * advance and after setItems, which restarts at the first item.
 */
package com.valrelor.android.control;

import java.util.ArrayList;
import java.util.List;

public class Tutorial {
    public static class Item {
        private String text;
        private Position position;
        private Trigger trigger;
        
        public Item() {
            this(null, null, null);
        }
        
        public Item(String text, Position position, Trigger trigger) {
            this.text = text;
            this.position = position;
            this.trigger = trigger;
        }
        
        public String getText() {
            return this.text;
        }
        
        public void setText(String text) {
            this.text = text;
        }
        
        public Position getPosition() {
            return this.position;
        }
        
        public void setPosition(Position position) {
            this.position = position;
        }
        
        public Trigger getTrigger() {
            return this.trigger;
        }

        public void setTrigger(Trigger trigger) {
            this.trigger = trigger;
        }
    }
    
    public static enum Position {
        TOP,
        BOTTOM;
    }
    
    /**
     * A null trigger on an item means it is advanced by proceed() rather than by handle().
     */
    public static enum Trigger {
        VIEW,
        DIGG,
        FILL,
        RUNNING,
        AREA_2_VIEW,
        AREA_2_FILL,
        AREA_2_MARCH,
        AREA_3_MARCH, 
        FINISHED;
    }
    
    public static interface TutorialListener {
        public void handleTutorial();
    }
    
    private List<Item> items;
    /**
     * The index of the current item. It can reach items.size(), and getItem() then returns null.
     */
    private int progress;

    private List<TutorialListener> listeners = new ArrayList<TutorialListener>();

    public Tutorial() {
        this.progress = 0;
        this.items = new ArrayList<Tutorial.Item>();
    }

    /**
     * Only trigger-less items advance here; items with a trigger wait for handle(). Nothing
     * happens once all items are done.
     */
    public void proceed() {
        Item item = getItem();
        if (item != null && item.getTrigger() == null) {
            progress++;
            
            notifyUpdate();
        }
    }

    /**
     * A null trigger matches a trigger-less item, so handle(null) acts like proceed(). Once all
     * items are done, nothing happens.
     */
    public void handle(Trigger trigger) {
        Item item = getItem();
        if (item != null) {
            Trigger itemTrigger = item.getTrigger();
            if (trigger == itemTrigger) {
                progress++;

                notifyUpdate();
            }
        }
    }

    /**
     * True whenever there are any items, even after the last one is done.
     */
    public boolean isActive() {
        return this.items.size() > 0;
    }

    public Item getItem() {
        return progress < items.size() ? items.get(progress) : null;
    }
    
    /**
     * Returns the live list, so changes made through it don't reset progress or notify listeners.
     */
    public List<Item> getItems() {
        return this.items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
        this.progress = 0;

        notifyUpdate();
    }

    public void addTutorialListener(TutorialListener listener) {
        listeners.add(listener);
    }

    public void removeTutorialListener(TutorialListener listener) {
        listeners.remove(listener);
    }

    private void notifyUpdate() {
        for (TutorialListener listener : listeners) {
            listener.handleTutorial();
        }
    }
}
