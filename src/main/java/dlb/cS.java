package dlb;

import org.objectweb.asm.Type;

/**
 * ASM's Type under its shaded name.
 */
public final class cS {
	private final Type type;

	private cS(Type type) {
		this.type = type;
	}

	public static String p(Class<?> c) {
		return Type.getInternalName(c);
	}

	public static cS W(String desc) {
		return new cS(Type.getType(desc));
	}

	public String cE() {
		return this.type.getInternalName();
	}
}
