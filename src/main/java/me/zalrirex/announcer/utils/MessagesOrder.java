/*
 * Two ordering constants, NORMAL and RANDOM, with no behavior of their own.
 */
package me.zalrirex.announcer.utils;

public enum MessagesOrder
{
	NORMAL, RANDOM;
}
