/*
 * Tests XRayTransformer on classes that the tests generate with ASM. transform builds a class with
 * one static method that loads the given constants and makes static calls to w, then passes the
 * bytes through a new transformer. calls reads the result back as owner.name pairs. One test
 * checks that calls are kept unchanged in their order. The other test transforms hook classes
 * first and a target class after them, so it relies on hooks recorded by one transformer instance
 * still being seen by the next.
 */
package net.belrivex.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class XRayClassVisitorIT {
	/** A class with one static method whose code loads each constant and makes each call. */
	private static byte[] transform(String name, String method, String desc, Object[] constants, String... calls) {
		// COMPUTE_MAXS makes ASM recompute the zeros given to visitMaxs. The code has no branches,
		// so Java 8 needs no stack map frames for it.
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
		MethodVisitor code = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, method, desc, null, null);
		code.visitCode();
		for (Object constant : constants)
			code.visitLdcInsn(constant);
		for (String call : calls)
			code.visitMethodInsn(Opcodes.INVOKESTATIC, "w", call, "()V", false);
		code.visitInsn(Opcodes.RETURN);
		code.visitMaxs(0, 0);
		code.visitEnd();
		return new XRayTransformer().transform(name, name, writer.toByteArray());
	}

	/** The owner and name of each call in the class. */
	private static List<String> calls(byte[] bytes) {
		List<String> calls = new ArrayList<String>();
		// With flags 0 every instruction is read. The list collects the calls of all methods in
		// the order that methods and instructions appear.
		new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9) {
					@Override
					public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
						// The descriptor is left out, so overloads with the same name look alike
						// here.
						calls.add(owner + "." + name);
					}
				};
			}
		}, 0);
		return calls;
	}

	@Test
	public void aCallAfterSkyAndFogThatIsNotTheFogSetupIsKept() {
		// The strings "sky" and then "fog" are loaded before the three calls, and the test expects
		// all three calls to remain in their original order.
		byte[] fog = transform("fogRenderer", "setup", "()V", new Object[] { "sky", "fog" }, "first", "second", "third");
		assertEquals(Arrays.asList("w.first", "w.second", "w.third"), calls(fog));
	}

	@Test
	public void anRfHookIsCalledInItsOwnTargetClass() throws IOException {
		// The finally block runs even when the assertion fails. Paths.get resolves against the
		// working directory, so the compiled XRay119.class must exist under target/classes there.
		try {
			transform("XRayTest", "rh_aaa", "(Laaa;I)V", new Object[0]);
			transform("XRayTest", "rf_bbb", "(Lbbb;)V", new Object[0]);
			// bbb is the parameter type of rf_bbb, and the test expects its render method to gain
			// a call to XRayTest.rf_bbb.
			assertTrue(calls(transform("bbb", "render", "()V", new Object[0], "fluid")).contains("XRayTest.rf_bbb"));
		} finally {
			// The game's hooks come back for the tests that follow.
			new XRayTransformer().transform("XRay119", "XRay119", Files.readAllBytes(Paths.get("target/classes/XRay119.class")));
		}
	}
}
