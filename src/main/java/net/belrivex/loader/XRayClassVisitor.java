/*
 * Rewrites the bytecode of each class passed through it, inserting calls to static hooks on
 * XRayConfig. It finds the spots by constant strings, by owner, name and descriptor tests, and by
 * short opcode patterns. visit and visitField record the class name, superclass and field
 * descriptors before any method is seen. visitMethod then wraps the other non-abstract methods in
 * a chain of per-method visitors whose state starts fresh for each method. Methods named rh_ or
 * rf_ in classes whose names start with XRay are recorded in static fields and left unpatched, and
 * calls in the classes they name are redirected to them, so the XRay classes must be visited
 * first.
 */
package net.belrivex.loader;

import java.util.HashMap;
import java.util.Map;

import net.belrivex.XRayConfig;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class XRayClassVisitor extends ClassVisitor implements Opcodes {
    /**
     * Each pattern lists opcodes in order, and an opcode that takes a constant (BIPUSH, SIPUSH,
     * NEWARRAY, LDC) is followed by the expected value. On a full match the hook call is emitted
     * just before the last instruction, so the value that instruction would consume passes through
     * the hook first.
     */
    static final Object[] noShadowPattern = {
        IFEQ, LDC, 0.2f, GOTO, FCONST_1, FRETURN
    };
    static final Object[] fullBrightPattern = {
        ILOAD, BIPUSH, 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, IRETURN
    };
    static final Object[] fullBrightAltPattern = {
        ILOAD, BIPUSH, 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, ISTORE
    };
	static final Object[] versionPattern = {
        LDC, "version:", INVOKEVIRTUAL
    };
    static final Object[] graphicsModePattern = {
        LDC, "graphicsMode", INVOKEVIRTUAL
    };
    static final Object[] emptyPattern = {
        NOP, NOP, NOP
    };
    /**
     * Internal name with slashes, as instructions expect, for example net/belrivex/XRayConfig.
     */
    static final String hookClass = Type.getInternalName(XRayConfig.class);
   
    /**
     * Shared by all instances: set while an XRay class is visited and read when later classes are
     * rewritten. Until then they stay null, and the equals tests against them fail, so no
     * redirection happens.
     */
    static String xrayClassName;
    static String xrayMethodName;
    static String xrayMethodDesc;
    static String xrayCallKey;
    static String xrayTargetName;
    private static String hookOwner;
    private static String hookDescriptor;
    String className;
    String superClassName;
    /**
     * Filled from visitField. ClassReader reports fields before methods, so TickVisitor can look
     * up "f" while rewriting any method.
     */
    Map<String, String> fieldDescriptors = new HashMap<String, String>();
	
	
	/**
	 * The rf_ counterparts of the rh_ fields above, set and used the same way.
	 */
	static String fogOwner;
    static String fogMethodName;
    static String fogMethodDesc;
    static String fogCallKey;
    private static String fogTargetName;

	
    public XRayClassVisitor(ClassVisitor superVisitor) {
        super(ASM9, superVisitor);
    }

    public final void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        this.className = name;
        this.superClassName = superName;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    public final FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        this.fieldDescriptors.put(name, desc);

        return super.visitField(access, name, desc, signature, value);
    }

    public final MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
        // abstract methods have no code to patch
        boolean isAbstract = (access & ACC_ABSTRACT) != 0;

        if (isAbstract) {
            return mv;
        }
        // rh_/rf_ methods of the XRay classes become the targets of redirected calls
        if (name.startsWith("rh_") && this.className.startsWith("XRay")) {
            xrayClassName = this.className;
            xrayMethodName = name;
            xrayMethodDesc = desc;
            // Drops the first parameter, which must end with ';'. A desc of "(LFoo;IZ)V" gives
            // "(IZ)V", which is the descriptor of an instance call whose receiver becomes that
            // first argument.
            xrayCallKey = "(" + desc.substring(desc.indexOf(';') + 1);
            // The rest of the method name is the internal name of the class to redirect in; for
            // example rh_abc targets class abc.
            xrayTargetName = name.substring(3);
            return mv;
        }
        else if (name.startsWith("rf_") && this.className.startsWith("XRay")) {
            fogOwner = this.className;
            fogMethodName = name;
            fogMethodDesc = desc;
            fogCallKey = "(" + desc.substring(desc.indexOf(';') + 1);
            fogTargetName = name.substring(3);
            return mv;
        }

        // Subclasses of the target are redirected too. The rh_ and rf_ targets both get the visitor.
        if (this.className.equals(xrayTargetName) || this.superClassName.equals(xrayTargetName) || this.className.equals(fogTargetName) || this.superClassName.equals(fogTargetName)) {
            mv = new CallRedirectVisitor(mv);
        }

        if (this.className.equals("cuq$a") && name.equals("i") && desc.equals("(Lcfg;Lgt;)Z")) {
            mv = new XRayRenderVisitor(mv);
        }

		if (this.className.equals("exn") && name.equals("a") && desc.equals("(Leei;FZ)D")) {
			mv = new ZoomFovVisitor(mv);
        }
		// Events flow through TickVisitor, FlightVisitor, FogVisitor, CrashReportVisitor,
		// BlockLightVisitor and PatternMatchVisitor, then through any ZoomFov, XRayRender or
		// CallRedirect visitor added above, then to the writer. Instructions a visitor inserts
		// through mv reach only the visitors after it.
		PatternMatchVisitor patternVisitor = new PatternMatchVisitor(mv, name);
        BlockLightVisitor blockLightVisitor = new BlockLightVisitor(patternVisitor);
        CrashReportVisitor crashReportVisitor = new CrashReportVisitor(blockLightVisitor);
        FogVisitor fogVisitor = new FogVisitor(crashReportVisitor);
        FlightVisitor flightVisitor = new FlightVisitor(fogVisitor);
        TickVisitor tickVisitor = new TickVisitor(flightVisitor);
        return tickVisitor;
    }

	final class PatternMatchVisitor
    extends MethodVisitor {
    	
    private final Object[][] patterns;
    /**
     * patternIndexes[i] is the position reached in patterns[i], and a mismatch sets it back to 0.
     */
    private int[] patternIndexes;
    /**
     * Set by an LDC of "Stopping!" and cleared once a save call has been inserted after the next
     * (String)V call.
     */
    private boolean pendingSave;
    private String lastOwner;
    private String lastName;
    private String methodName;

    PatternMatchVisitor(MethodVisitor mv, String methodName) {
        super(ASM9, mv);
        this.methodName = methodName;
        this.patterns = new Object[][]{ noShadowPattern, fullBrightPattern, fullBrightAltPattern, versionPattern, graphicsModePattern, emptyPattern };
        this.patternIndexes = new int[this.patterns.length];
    }
    
    /**
     * Advances each pattern whose expected element equals the opcode and resets the others, so a
     * pattern matches only on consecutive instructions. Labels, frames and line numbers never
     * reach this method, so a pattern can span a jump target, such as the one before FCONST_1.
     */
    private void matchOpcode(int opcode) {
				for (int i = 0; i < this.patterns.length; i++) {
					if (((Integer)this.patterns[i][this.patternIndexes[i]]).intValue() == opcode) {
						this.patternIndexes[i] += 1;
					// On a full match the index resets and the hook is emitted before the final
					// instruction, because the caller forwards that instruction only after this
					// returns. For example, renderFullBright receives the OR-ed int before IRETURN
					// returns it.
					if (this.patternIndexes[i] == this.patterns[i].length) {
						this.patternIndexes[i] = 0;
					if (i == 0) {
						mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "renderNoShadow", "(F)F", false);
					}
						else
					if (i == 1) {
						mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "renderFullBright", "(I)I", false);
					}
						else
					if (i == 2) {
						mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "renderFullBright", "(I)I", false);
					}
						else
					if (i == 3) {
						mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "save", "()V", false);
					}
						else
					if (i == 4) {
						// Pushes this so that load receives the current object.
						mv.visitVarInsn(ALOAD, 0);
						mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "load", "(Ljava/lang/Object;)V", false);
						}
					}
        }
        else if (((Integer)this.patterns[i][this.patternIndexes[i]]).intValue() == -1 && (((Integer)this.patterns[i][this.patternIndexes[i] + 1]).intValue() == opcode || ((Integer)this.patterns[i][this.patternIndexes[i] + 2]).intValue() == opcode)) {
          this.patternIndexes[i] += 3;
        }
        else if (((Integer)this.patterns[i][this.patternIndexes[i]]).intValue() == -2) {
          if (((Integer)this.patterns[i][this.patternIndexes[i] + 1]).intValue() == opcode) {
            this.patternIndexes[i] += 2;
          }
          else if (((Integer)this.patterns[i][this.patternIndexes[i] + 2]).intValue() == opcode) {
            this.patternIndexes[i] += 3;
          } else {
            this.patternIndexes[i] = 0;
          }
        } else {
          this.patternIndexes[i] = 0;
        }
      }
    }
    
    /**
     * The opcode must match first, and then the constant must equal the next element. So LDC
     * "version:" advances past both, while LDC with any other string resets. A pattern completed
     * here is only reset; no hook is emitted.
     */
    private void matchOperand(int opcode, Object value) {
      for (int i = 0; i < this.patterns.length; i++) {
        if (((Integer)this.patterns[i][this.patternIndexes[i]]).intValue() == opcode) {
          this.patternIndexes[i] += 1;
          switch (opcode) {
          case NEWARRAY: 
          	case BIPUSH: 
			case SIPUSH: 
			case LDC: 
            	if (value.equals(this.patterns[i][this.patternIndexes[i]])) {
						this.patternIndexes[i] += 1;
              } else {
                this.patternIndexes[i] = 0;
				}
            	break;
          default: 
            	break;
				}
				if (this.patternIndexes[i] == this.patterns[i].length) {
          		this.patternIndexes[i] = 0;
				}
			}
			else {
            	this.patternIndexes[i] = 0;
			}
    	}
      
	}

    public final void visitInsn(int opcode) {
      matchOpcode(opcode);
      super.visitInsn(opcode);
    }
    
    /**
     * The operand arrives boxed as an Integer, which equals the Integer in a pattern such as 20.
     */
    public final void visitIntInsn(int opcode, int operand) {
      matchOperand(opcode, operand);
      super.visitIntInsn(opcode, operand);
    }
    
    public final void visitVarInsn(int opcode, int var) {
      matchOpcode(opcode);
      super.visitVarInsn(opcode, var);
    }
    
    public final void visitTypeInsn(int opcode, String type) {
      matchOpcode(opcode);
      super.visitTypeInsn(opcode, type);
    }
    
    public final void visitFieldInsn(int opcode, String owner, String name, String desc) {
      matchOpcode(opcode);
      super.visitFieldInsn(opcode, owner, name, desc);
    }
    
    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
				matchOpcode(opcode);
				super.visitMethodInsn(opcode, owner, name, desc, itf);
				this.lastOwner = owner;
				this.lastName = name;
					// The save call goes after the first (String)V call that follows the
					// "Stopping!" constant, even if other calls come between.
					if (this.pendingSave) {
						if (desc.equals("(Ljava/lang/String;)V")) {
						mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "save", "()V", false);
            			this.pendingSave = false;
          			}
				}
        	// The boolean result of this call is filtered by a hook: renderXRay when this class is
        	// or extends the rh_ target, renderAllSides otherwise.
        	if (owner.equals("cur") && (name.equals("m") || name.equals("isCacheOpaqueCube")) && desc.equals("()Z")) {
				mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, (XRayClassVisitor.this.className.equals(XRayClassVisitor.xrayTargetName) || XRayClassVisitor.this.superClassName.equals(XRayClassVisitor.xrayTargetName)) ? "renderXRay" : "renderAllSides", "(Z)Z", false);
        	}
    }


    public final void visitInvokeDynamicInsn(String name, String desc, Handle bsm, Object... bsmArgs) {
      matchOpcode(INVOKEDYNAMIC);
      super.visitInvokeDynamicInsn(name, desc, bsm, bsmArgs);
    }
    
    public final void visitJumpInsn(int opcode, Label label) {
				matchOpcode(opcode);
				super.visitJumpInsn(opcode, label);
			}
    
    public final void visitLdcInsn(Object cst) {
				if (cst.equals("Stopping!")) {
                    this.pendingSave = true;
                }
				matchOperand(LDC, cst);
				super.visitLdcInsn(cst);
			}
    
    public final void visitIincInsn(int var, int increment) {
      matchOpcode(IINC);
      super.visitIincInsn(var, increment);
    }
  }
  
  /**
   * Used only in methods of the rh_ or rf_ target class or its direct subclasses. A call is picked
   * by descriptor alone, whatever its owner and name, and becomes an INVOKESTATIC of the recorded
   * method. The receiver and arguments already on the stack then become that method's arguments.
   */
  final class CallRedirectVisitor
    extends MethodVisitor
    implements Opcodes {
    CallRedirectVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }
    
    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      if (desc.equals(XRayClassVisitor.xrayCallKey)) {
        mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.xrayClassName, XRayClassVisitor.xrayMethodName, XRayClassVisitor.xrayMethodDesc, false);
      }else if (desc.equals(XRayClassVisitor.fogCallKey)) {
            mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.fogOwner, XRayClassVisitor.fogMethodName, XRayClassVisitor.fogMethodDesc, false);
        }
        else {
        mv.visitMethodInsn(opcode, owner, name, desc, itf);
      }
    }
  }

    /**
     * Counts method calls after the constants "sky" then "fog": the first two calls advance the
     * state, and the third is checked in state 4. An LDC of "sky" restarts the count at any point,
     * while other LDCs leave it alone.
     */
    final class FogVisitor
    extends MethodVisitor
    implements Opcodes {
    private int state = 0;

    public FogVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }

    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      // The call seen in state 4 is replaced by setupFog when it shares its descriptor, so the
      // stack stays balanced. Any other call is forwarded as it is.
      if (this.state == 4) {
        this.state = 0;
        if (desc.equals("(Leei;Lexm$d;FZF)V")) {
		  mv.visitMethodInsn(INVOKESTATIC, "XRay119", "setupFog", "(Leei;Lexm$d;FZF)V", false);

        } else {
          mv.visitMethodInsn(opcode, owner, name, desc, itf);
        }
      }
      else {
        if (this.state == 2) {
          this.state = 3;
        }
        else if (this.state == 3) {
          this.state = 4;
        }
        mv.visitMethodInsn(opcode, owner, name, desc, itf);
      }
    }

    public final void visitLdcInsn(Object cst) {
      mv.visitLdcInsn(cst);
      if (cst.equals("sky")) {
        this.state = 1;
      }
      else if (this.state == 1 && cst.equals("fog")) {
        this.state = 2;
      }
    }
  }
	
	/**
	 * Passes the double stored into local 4 through modifyFovForZoom when the previous visitInsn
	 * or visitVarInsn event was DMUL. Other kinds of instruction are not overridden, so they do
	 * not clear the state.
	 */
	final class ZoomFovVisitor
    extends MethodVisitor
    implements Opcodes {
    private int state = 0;

    public ZoomFovVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }
	
	public void visitInsn(int opcode) {

				this.mv.visitInsn(opcode);
      			if (opcode == DMUL) {
        			this.state = 1;
      			} else {
        		this.state = 0;
				}

			}
	
	public void visitVarInsn(int opcode, int var) {

				this.mv.visitVarInsn(opcode, var);
				{
        			if ((this.state == 1) && (opcode == DSTORE) && (var == 4)) {
          				// Reloads, hooks and stores again after the original DSTORE, so local 4
          				// ends up holding the hooked value.
          				this.mv.visitVarInsn(DLOAD, 4);
          				this.mv.visitMethodInsn(INVOKESTATIC, "XRay119", "modifyFovForZoom", "(D)D", false);
         				this.mv.visitVarInsn(DSTORE, 4);
        			}
        		this.state = 0;
				}
    		}
}


  /**
   * Works as a state machine over one method: a call to ad.c enters state 1, LDC "tick" moves to
   * 2, the next jump to 3, and an ALOAD 0 to 4. In state 4 the next INVOKEVIRTUAL on this class is
   * followed by a tick hook and a worldDirty check. Separately, LDC "gui" in state 0 enters state
   * 22, and the next matching egc.a call is followed by a ui hook.
   */
  final class TickVisitor
    extends MethodVisitor {
    private int state;
    
    public TickVisitor(MethodVisitor mv) {
      super(ASM9, mv);
      this.state = 0;
    }
    
    public final void visitVarInsn(int opcode, int var) {
      if ((this.state == 3) && (opcode == ALOAD) && (var == 0)) {
        this.state = 4;
      }
      // Touching a local other than 0 in state 4 drops back to 3 to wait for another ALOAD 0.
      if ((this.state == 4) && (var != 0)) {
        this.state = 3;
      }
      mv.visitVarInsn(opcode, var);
    }
    
    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      super.visitMethodInsn(opcode, owner, name, desc, itf);
      if (owner.equals("ad") && name.equals("c")) {
        this.state = 1;
      }
      if (this.state == 4) {
        if (opcode == INVOKEVIRTUAL) {
          if (owner.equals(XRayClassVisitor.this.className)) {
            this.state = 0;
            mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "tick", "()V", false);
            
            // The inserted block calls f() on this object's field f when worldDirty is set, then
            // clears the flag, leaving the stack as it was. The writer builds no frames under
            // COMPUTE_MAXS, so the skip label needs the explicit F_SAME frame, which declares
            // unchanged locals and an empty stack.
            Label skipLabel = new Label();
            
            mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "worldDirty", "Z");
            mv.visitJumpInsn(IFEQ, skipLabel);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, XRayClassVisitor.this.className, "f", XRayClassVisitor.this.fieldDescriptors.get("f"));
            // The field's owner type comes from its recorded descriptor: "Lfoo;" gives the
            // internal name foo.
            mv.visitMethodInsn(INVOKEVIRTUAL, Type.getType(XRayClassVisitor.this.fieldDescriptors.get("f")).getInternalName(), "f", "()V", false);
            mv.visitInsn(ICONST_0);
            mv.visitFieldInsn(PUTSTATIC, XRayClassVisitor.hookClass, "worldDirty", "Z");
            mv.visitLabel(skipLabel);
            mv.visitFrame(F_SAME, 0, null, 0, null);
          }
        }
      }
      if ((this.state == 22) && (owner.equals("egc")) && (name.equals("a")) && (desc.equals("(Ldzt;F)V"))) {
        this.state = 0;
        mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "ui", "()V", false);
      }
    }
    
    public final void visitJumpInsn(int opcode, Label label) {
      if (this.state == 2) {
        this.state = 3;
      }
      mv.visitJumpInsn(opcode, label);
    }
    
    /**
     * Any LDC not listed resets to 0. "scheduledExecutables" in state 1 and "clientTick" in state
     * 4 keep the state, so those strings can sit between the markers.
     */
    public final void visitLdcInsn(Object cst) {
      if ((this.state == 1) && (cst.equals("tick"))) {
        this.state = 2;
      } else if ((this.state == 0) && (cst.equals("gui"))) {
        this.state = 22;
      } else if ((this.state == 1) && (cst.equals("scheduledExecutables"))) {
        this.state = 1;
      } else if ((this.state == 4) && (cst.equals("clientTick"))) {
        this.state = 4;
      } else {
        this.state = 0;
      }
      mv.visitLdcInsn(cst);
    }
  }
  
  /**
   * Patches values as they are read. After a btc.a()F call the float is multiplied by flySpeed.
   * GETFIELDs on btc right after ALOAD 0, and on fields named f of classes starting with xq, are
   * OR-ed with hook flags; bytecode booleans are the ints 0 and 1, so IOR acts as a logical OR.
   */
  final class FlightVisitor
    extends MethodVisitor
    implements Opcodes {
    private boolean pendingLoad = false;
    
    public FlightVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }
    
    public final void visitVarInsn(int opcode, int var) {
      mv.visitVarInsn(opcode, var);
      // Only var instructions update this flag, so other instructions between ALOAD 0 and the
      // GETFIELD do not clear it.
      this.pendingLoad = ((opcode == ALOAD) && (var == 0));
    }
    
    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      mv.visitMethodInsn(opcode, owner, name, desc, itf);
      
      if ((owner.equals("btc")) && (name.equals("a")) && (desc.equals("()F"))) {
        mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "flySpeed", "F");
        mv.visitInsn(FMUL);
      }
    }
    
    public final void visitFieldInsn(int opcode, String owner, String name, String desc) {
      mv.visitFieldInsn(opcode, owner, name, desc);
      if ((this.pendingLoad) && (opcode == GETFIELD) && (owner.equals("btc"))) {
        if (name.equals("b")) {
          // value | flying is stored into flying_ and read back, so the stack still holds one
          // boolean and flying_ mirrors what the code sees.
          mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "flying", "Z");
          mv.visitInsn(IOR);
          mv.visitFieldInsn(PUTSTATIC, XRayClassVisitor.hookClass, "flying_", "Z");
          mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "flying_", "Z");
        }
        if (name.equals("c")) {
          mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "fly", "Z");
          mv.visitInsn(IOR);
        }
      }
      // This check does not need the ALOAD 0. The original value is saved in ground_, and the code
      // then sees it OR-ed with nofall.
      if ((opcode == GETFIELD) && (owner.startsWith("xq")) && (name.equals("f"))) {
        mv.visitFieldInsn(PUTSTATIC, XRayClassVisitor.hookClass, "ground_", "Z");
        mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "ground_", "Z");
        mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "nofall", "Z");
        mv.visitInsn(IOR);
      }
    }
  }
  
  final class BlockLightVisitor
    extends MethodVisitor
    implements Opcodes {
    BlockLightVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }

    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      super.visitMethodInsn(opcode, owner, name, desc, itf);

      // The int result of this call passes through changeGetBlockLightLevel before the caller uses
      // it.
      if ((owner.equals("fcm")) && (name.equals("a")) && (desc.equals("(Lbaq;Lgt;)I"))) {
        mv.visitMethodInsn(INVOKESTATIC, XRayClassVisitor.hookClass, "changeGetBlockLightLevel", "(I)I", false);
      }
    }
  }
  
  final class XRayRenderVisitor
    extends MethodVisitor
    implements Opcodes {
    XRayRenderVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }
    
    /**
     * Adds a check at method entry: when renderXRay is set the method returns false at once;
     * otherwise execution falls through to the original code at trueLabel.
     */
    public final void visitCode() {
      mv.visitCode();

      Label trueLabel = new Label();

      mv.visitFieldInsn(GETSTATIC, XRayClassVisitor.hookClass, "renderXRay", "Z");
      mv.visitJumpInsn(IFEQ, trueLabel);
      mv.visitInsn(ICONST_0);
      mv.visitInsn(IRETURN);
      mv.visitLabel(trueLabel);
      mv.visitFrame(F_SAME, 0, null, 0, null);
    }
  }
  
  /**
   * Moves through the header, "Time: " and "\n" constants in that order, and other constants leave
   * the state alone. In state 3 the next append(String) call is followed by a second append of the
   * version line, whose receiver is the StringBuilder the first append returned.
   */
  final class CrashReportVisitor
    extends MethodVisitor {
    private int state;

    public CrashReportVisitor(MethodVisitor mv) {
      super(ASM9, mv);
    }

    public final void visitLdcInsn(Object cst) {
      mv.visitLdcInsn(cst);

      if ((this.state == 0) && (cst.equals("---- Minecraft Crash Report ----\n"))) {
        this.state = 1;
      } else if ((this.state == 1) && (cst.equals("Time: "))) {
        this.state = 2;
      } else if ((this.state == 2) && (cst.equals("\n"))) {
        this.state = 3;
      }
    }

    public final void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
      mv.visitMethodInsn(opcode, owner, name, desc, itf);

      if ((this.state == 3) && (name.equals("append")) && (desc.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;"))) {
          mv.visitLdcInsn("XRay version: 73-119\n");
		  mv.visitMethodInsn(opcode, owner, name, desc, itf);
		  this.state = 0;
      }
    }
  }
}
