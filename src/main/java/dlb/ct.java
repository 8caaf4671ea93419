package dlb;

import java.io.IOException;
import java.io.InputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Label;

/**
 * ASM's ClassReader under its shaded name. Its labels are cH, as the visitors take them.
 */
public class ct extends ClassReader {
	public ct(byte[] classFile) {
		super(classFile);
	}

	public ct(InputStream in) throws IOException {
		super(in);
	}

	public ct(String className) throws IOException {
		super(className);
	}

	public void a(cv visitor, int flags) {
		accept(visitor, flags);
	}

	@Override
	protected Label readLabel(int offset, Label[] labels) {
		if (labels[offset] == null)
			labels[offset] = new cH();
		return labels[offset];
	}
}
