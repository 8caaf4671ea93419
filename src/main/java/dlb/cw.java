package dlb;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * ASM's ClassWriter under its shaded name, as the last class visitor of a chain.
 */
public class cw extends cv {
	private final ClassWriter writer;

	public cw(ct reader, int flags) {
		this(new ClassWriter(reader, flags));
	}

	private cw(ClassWriter writer) {
		super(Opcodes.ASM9, writer);
		this.writer = writer;
	}

	public byte[] bS() {
		return this.writer.toByteArray();
	}
}
