package org.alrerio.renotify;

public final class PreferenceStyleable
{

	public static final int[] ClickableSwitchPreference = { 0x7F010001, 0x7F010002, 0x7F010003 };

	/**
	 * These are indices into ClickableSwitchPreference. For example, 2 selects its third entry.
	 */
	public static final int ClickableSwitchPreference_disableDependentsState = 2;
	public static final int ClickableSwitchPreference_switchTextOff = 1;
	public static final int ClickableSwitchPreference_switchTextOn = 0;

}
