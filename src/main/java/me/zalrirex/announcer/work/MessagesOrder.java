/*
 * Selects whether RunTask sends the configured messages in sequence or at random.
 */
package me.zalrirex.announcer.work;

public enum MessagesOrder {
    NORMAL("NORMAL"),
    RANDOM("RANDOM");

    private String name;

    MessagesOrder(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

}
