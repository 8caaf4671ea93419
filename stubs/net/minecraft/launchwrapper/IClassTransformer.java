// Stand-in for the launch wrapper's class transformer interface, which no registry here serves.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
	byte[] transform(String name, String transformedName, byte[] data);
}
