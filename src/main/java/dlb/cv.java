package dlb;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * ASM's ClassVisitor under its shaded name. The method visitors it hands out are cJ; with no next
 * visitor they discard what they are given.
 */
public class cv extends ClassVisitor {
	public cv(int api, cv next) {
		super(api, next);
	}

	cv(int api, ClassVisitor next) {
		super(api, next);
	}

	@Override
	public cC visitField(int access, String name, String desc, String signature, Object value) {
		FieldVisitor fv = super.visitField(access, name, desc, signature, value);
		return fv == null || fv instanceof cC ? (cC) fv : new cC(this.api, fv);
	}

	@Override
	public cJ visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		return mv instanceof cJ ? (cJ) mv : new cJ(this.api, mv);
	}
}
