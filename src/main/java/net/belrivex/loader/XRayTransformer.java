/*
 * Runs each class handed to transform through XRayClassVisitor and returns the rewritten bytes; a
 * null array is returned unchanged.
 */
package net.belrivex.loader;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

public class XRayTransformer implements IClassTransformer {
	public byte[] transform(String name, String transformedName, byte[] data) {
		if (data != null) {
			ClassReader reader = new ClassReader(data);
			// COMPUTE_MAXS recomputes stack and local sizes for inserted code but does not compute
			// frames.
			ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
			XRayClassVisitor cv = new XRayClassVisitor(writer);
			reader.accept(cv, 0);
			data = writer.toByteArray();
		}
		return data;
	}
}
