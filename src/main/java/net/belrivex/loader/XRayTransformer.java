package net.belrivex.loader;

import dlb.ct;
import dlb.cw;

import net.minecraft.launchwrapper.IClassTransformer;

public class XRayTransformer implements IClassTransformer {
	public byte[] transform(String name, String transformedName, byte[] data) {
		// Null class bytes are returned as they are. Otherwise the class is rewritten through
		// XRayClassVisitor.
		if (data != null) {
			ct reader = new ct(data);
			cw writer = new cw(reader, 1);
			XRayClassVisitor cv = new XRayClassVisitor(writer);
			reader.a(cv, 0);
			data = writer.bS();
		}
		return data;
	}
}
