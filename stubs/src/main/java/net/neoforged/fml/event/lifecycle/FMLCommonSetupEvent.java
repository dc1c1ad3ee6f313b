// Stand-in for FML's FMLCommonSetupEvent (host, not rebuilt).
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
