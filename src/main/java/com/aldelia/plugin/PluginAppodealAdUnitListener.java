/*
 * The constructor keeps nothing from the unit, so this listener behaves exactly as its parent
 * does.
 */
package com.aldelia.plugin;

/**
 * The listener used once the host has configured PluginAppodeal as an ad unit. Every event still
 * goes to the native bridge through PluginAppodealListener.
 */
public class PluginAppodealAdUnitListener extends PluginAppodealListener {

	public PluginAppodealAdUnitListener(PluginAppodeal adUnit) {
	}
}
