package dlb;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

/**
 * ASM's MethodVisitor under its shaded name. Each visit reaches the short-named method, which
 * passes it on to the next visitor.
 */
public class cJ extends MethodVisitor {
	/**
	 * The next visitor.
	 */
	protected final cJ mE;

	public cJ(int api, cJ next) {
		super(api, next);
		this.mE = next;
	}

	cJ(int api, MethodVisitor next) {
		super(api, next);
		this.mE = null;
	}

	public void bE() {
		super.visitCode();
	}

	public void a(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
		super.visitFrame(type, numLocal, local, numStack, stack);
	}

	public void q(int opcode) {
		super.visitInsn(opcode);
	}

	public void c(int opcode, int operand) {
		super.visitIntInsn(opcode, operand);
	}

	public void b(int opcode, int var) {
		super.visitVarInsn(opcode, var);
	}

	public void b(int opcode, String type) {
		super.visitTypeInsn(opcode, type);
	}

	public void a(int opcode, String owner, String name, String desc) {
		super.visitFieldInsn(opcode, owner, name, desc);
	}

	public void a(int opcode, String owner, String name, String desc, boolean itf) {
		super.visitMethodInsn(opcode, owner, name, desc, itf);
	}

	public void a(String name, String desc, cF bsm, Object... bsmArgs) {
		super.visitInvokeDynamicInsn(name, desc, bsm.handle, bsmArgs);
	}

	public void a(int opcode, cH label) {
		super.visitJumpInsn(opcode, label);
	}

	public void c(cH label) {
		super.visitLabel(label);
	}

	public void p(Object cst) {
		super.visitLdcInsn(cst);
	}

	public void d(int var, int increment) {
		super.visitIincInsn(var, increment);
	}

	@Override
	public final void visitCode() {
		bE();
	}

	@Override
	public final void visitFrame(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
		a(type, numLocal, local, numStack, stack);
	}

	@Override
	public final void visitInsn(int opcode) {
		q(opcode);
	}

	@Override
	public final void visitIntInsn(int opcode, int operand) {
		c(opcode, operand);
	}

	@Override
	public final void visitVarInsn(int opcode, int var) {
		b(opcode, var);
	}

	@Override
	public final void visitTypeInsn(int opcode, String type) {
		b(opcode, type);
	}

	@Override
	public final void visitFieldInsn(int opcode, String owner, String name, String desc) {
		a(opcode, owner, name, desc);
	}

	@Override
	public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
		a(opcode, owner, name, desc, itf);
	}

	@Override
	public final void visitInvokeDynamicInsn(String name, String desc, Handle bsm, Object... bsmArgs) {
		a(name, desc, new cF(bsm), bsmArgs);
	}

	@Override
	public final void visitJumpInsn(int opcode, Label label) {
		a(opcode, (cH) label);
	}

	@Override
	public final void visitLabel(Label label) {
		c((cH) label);
	}

	@Override
	public final void visitLdcInsn(Object cst) {
		p(cst);
	}

	@Override
	public final void visitIincInsn(int var, int increment) {
		d(var, increment);
	}
}
