/*
 * Three show-mode constants; each Message carries one, read through getShowMode.
 */
package me.zalrirex.announcer.utils;

public enum ShowMode
{
	NORMAL, ALLSERVERS, ONLYDISABLED;
}
