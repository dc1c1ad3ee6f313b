// Stand-in for FML's FMLClientSetupEvent (host, not rebuilt).
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
