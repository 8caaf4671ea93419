package dlb;

import org.objectweb.asm.FieldVisitor;

/**
 * ASM's FieldVisitor under its shaded name.
 */
public class cC extends FieldVisitor {
	cC(int api, FieldVisitor next) {
		super(api, next);
	}
}
