/*
 * Registers the common mod entry point; its initializer does nothing.
 */
package uk.co.pelnonia.ice_boat_engine_sounds;

import net.fabricmc.api.ModInitializer;

public class IceBoatEngineSounds implements ModInitializer {


	@Override
	public void onInitialize() {}
}
