/*
 * Selects receivers: players off disabled servers, every player, or only those on disabled
 * servers.
 */
package me.zalrirex.announcer.work;

public enum ShowMode {
    NORMAL("NORMAL"),
    ALLSERVERS("ALLSERVERS"),
    ONLYDISABLED("ONLYDISABLED");

    private String name;

    ShowMode(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }



}
