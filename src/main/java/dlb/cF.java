package dlb;

import org.objectweb.asm.Handle;

/**
 * ASM's Handle under its shaded name.
 */
public final class cF {
	final Handle handle;

	cF(Handle handle) {
		this.handle = handle;
	}
}
