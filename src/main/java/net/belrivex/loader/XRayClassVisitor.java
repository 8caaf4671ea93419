package net.belrivex.loader;

import dlb.cC;
import dlb.cF;
import dlb.cH;
import dlb.cJ;
import dlb.cN;
import dlb.cS;
import dlb.cv;

import java.util.HashMap;
import java.util.Map;

import net.belrivex.XRayConfig;

/**
 * Rewrites the methods of the class it visits by wrapping their visitors. One instance handles one
 * class, while the static fields carry state from one class to the next.
 */
public final class XRayClassVisitor extends cv implements cN {
    /**
     * Each pattern lists JVM opcodes in order. An LDC, BIPUSH, SIPUSH or NEWARRAY opcode is
     * followed by its operand, which is compared with equals. This one is IFEQ, LDC 0.2f, GOTO,
     * FCONST_1, FRETURN.
     */
    static final Object[] noShadowPattern = {
        153, 18, 0.2f, 167, 12, 174
    };
    /**
     * ILOAD, BIPUSH 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, then IRETURN. The alternate pattern ends
     * in ISTORE instead.
     */
    static final Object[] fullBrightPattern = {
        21, 16, 20, 120, 21, 7, 120, 128, 172
    };
    static final Object[] fullBrightAltPattern = {
        21, 16, 20, 120, 21, 7, 120, 128, 54
    };
	/**
	 * An LDC of the string, then an INVOKEVIRTUAL.
	 */
	static final Object[] versionPattern = {
        18, "version:", 182
    };
    static final Object[] graphicsModePattern = {
        18, "graphicsMode", 182
    };
    /**
     * Three NOPs. A match runs no hook.
     */
    static final Object[] emptyPattern = {
        0, 0, 0
    };
    /**
     * Owner of every hook method and field that the visitors insert.
     */
    static final String hookClass = cS.p(XRayConfig.class);
   
    /**
     * Set while an XRay class is visited and null until then. Redirection therefore only affects
     * target classes transformed after that class.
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
     * Maps field name to descriptor for the class being visited. It is filled before the methods
     * are visited, because a class file lists its fields ahead of its methods.
     */
    Map<String, String> fieldDescriptors = new HashMap();
	
	
	/**
	 * Same role as the rh_ fields, for an rf_ method.
	 */
	static String fogOwner;
    static String fogMethodName;
    static String fogMethodDesc;
    static String fogCallKey;
    private static String fogTargetName;

	
    public XRayClassVisitor(cv superVisitor) {
        super(589824, superVisitor);
    }

    public final void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        this.className = name;
        this.superClassName = superName;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    public final cC visitField(int access, String name, String desc, String signature, Object value) {
        this.fieldDescriptors.put(name, desc);

        return super.visitField(access, name, desc, signature, value);
    }

    public final cJ visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        cJ mv = super.visitMethod(access, name, desc, signature, exceptions);
        // abstract methods have no code to patch
        boolean isAbstract = (access & 0x400) != 0;

        if (isAbstract) {
            return mv;
        }
        // rh_/rf_ methods of the XRay classes become the targets of redirected calls
        if (name.startsWith("rh_") && this.className.startsWith("XRay")) {
            xrayClassName = this.className;
            xrayMethodName = name;
            xrayMethodDesc = desc;
            // The descriptor with its first reference parameter dropped, so an instance call on
            // the target type matches. For example, "(LA;LB;I)Z" gives "(LB;I)Z". A descriptor
            // with no ';' is kept whole after the extra "(".
            xrayCallKey = "(" + desc.substring(desc.indexOf(';') + 1);
            // The rest of the name is compared with class names, so "rh_abc" targets class "abc".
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
		// Each visitor is built on the one made before it. TickVisitor, made last, is what the
		// caller receives.
		PatternMatchVisitor patternVisitor = new PatternMatchVisitor(mv, name);
        BlockLightVisitor blockLightVisitor = new BlockLightVisitor(patternVisitor);
        CrashReportVisitor crashReportVisitor = new CrashReportVisitor(blockLightVisitor);
        FogVisitor fogVisitor = new FogVisitor(crashReportVisitor);
        FlightVisitor flightVisitor = new FlightVisitor(fogVisitor);
        TickVisitor tickVisitor = new TickVisitor(flightVisitor);
        return tickVisitor;
    }

	final class PatternMatchVisitor
    extends cJ {
    	
    private final Object[][] patterns;
    private int[] patternIndexes;
    private boolean pendingSave;
    private String lastOwner;
    private String lastName;
    private String methodName;

    PatternMatchVisitor(cJ mn, String methodName) {
        super(589824, mn);
        this.methodName = methodName;
        // The array index decides which hook matchOpcode fires, so reordering this array changes
        // the hooks.
        this.patterns = (new Object[][]{ noShadowPattern, fullBrightPattern, fullBrightAltPattern, versionPattern, graphicsModePattern, emptyPattern });
        // For each pattern, the position of the next element to match. It always points at an
        // opcode slot, because an operand is consumed together with its opcode.
        this.patternIndexes = new int[this.patterns.length];
    }
    
    /**
     * Runs before the instruction is forwarded, so a hook lands just ahead of the last matched
     * instruction. renderNoShadow rewrites the float before FRETURN, and renderFullBright rewrites
     * the packed int before IRETURN or ISTORE.
     */
    private void matchOpcode(int opcode) {
				for (int i = 0; i < this.patterns.length; i++) {
					if (((Integer)this.patterns[i][this.patternIndexes[i]]).intValue() == opcode) {
						this.patternIndexes[i] += 1;
					if (this.patternIndexes[i] == this.patterns[i].length) {
						this.patternIndexes[i] = 0;
					if (i == 0) {
						mE.a(184, XRayClassVisitor.hookClass, "renderNoShadow", "(F)F", false);
					}
						else
					if (i == 1) {
						mE.a(184, XRayClassVisitor.hookClass, "renderFullBright", "(I)I", false);
					}
						else
					if (i == 2) {
						mE.a(184, XRayClassVisitor.hookClass, "renderFullBright", "(I)I", false);
					}
						else
					if (i == 3) {
						mE.a(184, XRayClassVisitor.hookClass, "save", "()V", false);
					}
						else
					if (i == 4) {
						// Local 0 is passed to load as its Object argument.
						mE.b(25, 0);
						mE.a(184, XRayClassVisitor.hookClass, "load", "(Ljava/lang/Object;)V", false);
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
     * For operand-carrying opcodes, the value in the next slot must equal the operand. A pattern
     * completed here resets without running a hook.
     */
    private void matchOperand(int opcode, Object value) {
      for (int i = 0; i < this.patterns.length; i++) {
        if (((Integer)this.patterns[i][this.patternIndexes[i]]).intValue() == opcode) {
          this.patternIndexes[i] += 1;
          switch (opcode) {
          case 188: 
          	case 16: 
			case 17: 
			case 18: 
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

    public final void q(int opcode) {
      matchOpcode(opcode);
      super.q(opcode);
    }
    
    public final void c(int operand, int value) {
      matchOperand(operand, Integer.valueOf(value));
      super.c(operand, value);
    }
    
    public final void b(int opcode, int var) {
      matchOpcode(opcode);
      super.b(opcode, var);
    }
    
    public final void b(int opcode, String type) {
      matchOpcode(opcode);
      super.b(opcode, type);
    }
    
    public final void a(int opcode, String owner, String name, String desc) {
      matchOpcode(opcode);
      super.a(opcode, owner, name, desc);
    }
    
    public final void a(int opcode, String owner, String name, String desc, boolean owned) {
				matchOpcode(opcode);
				super.a(opcode, owner, name, desc, owned);
				this.lastOwner = owner;
				this.lastName = name;
					// The save hook is placed after the first call taking one String that follows
					// an LDC "Stopping!".
					if (this.pendingSave) {
						if (desc.equals("(Ljava/lang/String;)V")) {
						mE.a(184, XRayClassVisitor.hookClass, "save", "()V", false);
            			this.pendingSave = false;
          			}
				}
        	// Every boolean from cur.m or isCacheOpaqueCube ()Z passes through a static (Z)Z hook.
        	// The hook is renderXRay in the target class and its subclasses, and renderAllSides
        	// elsewhere.
        	if (owner.equals("cur") && (name.equals("m") || name.equals("isCacheOpaqueCube")) && desc.equals("()Z")) {
				mE.a(184, XRayClassVisitor.hookClass, (XRayClassVisitor.this.className.equals(XRayClassVisitor.xrayTargetName) || XRayClassVisitor.this.superClassName.equals(XRayClassVisitor.xrayTargetName)) ? "renderXRay" : "renderAllSides", "(Z)Z", false);
        	}
    }


    public final void a(String name, String desc, cF bsm, Object... bsmArgs) {
      // An invokedynamic counts as opcode 186.
      matchOpcode(186);
      super.a(name, desc, bsm, bsmArgs);
    }
    
    public final void a(int opcode, cH label) {
				matchOpcode(opcode);
				super.a(opcode, label);
			}
    
    public final void p(Object cst) {
				// LDC constants go through operand matching as opcode 18.
				if (cst.equals("Stopping!")) {
                    this.pendingSave = true;
                }
				matchOperand(18, cst);
				super.p(cst);
			}
    
    public final void d(int var, int increment) {
      // IINC counts as opcode 132.
      matchOpcode(132);
      super.d(var, increment);
    }
  }
  
  final class CallRedirectVisitor
    extends cJ
    implements cN {
    CallRedirectVisitor(cJ mn) {
      super(589824, mn);
    }
    
    public final void a(int opcode, String owner, String name, String desc, boolean owned) {
      // Any call with this descriptor is replaced, whatever its owner or name. The receiver left
      // on the stack becomes the static method's first argument.
      if (desc.equals(XRayClassVisitor.xrayCallKey)) {
        mE.a(184, XRayClassVisitor.xrayClassName, XRayClassVisitor.xrayMethodName, XRayClassVisitor.xrayMethodDesc, false);
      }else if (desc.equals(XRayClassVisitor.fogCallKey)) {
            mE.a(184, XRayClassVisitor.fogOwner, XRayClassVisitor.fogMethodName, XRayClassVisitor.fogMethodDesc, false);
        }
        else {
        // Calls matching neither key pass through unchanged. A key that is still null matches
        // nothing.
        mE.a(opcode, owner, name, desc, owned);
      }
    }
  }

    final class FogVisitor
    extends cJ
    implements cN {
    /**
     * Becomes 1 after LDC "sky" and 2 after a following "fog", then counts two calls. The third
     * call is replaced.
     */
    private int state = 0;

    public FogVisitor(cJ mn) {
      super(589824, mn);
    }

    public final void a(int opcode, String owner, String name, String desc, boolean itf) {
      // The call seen in state 4 is replaced by setupFog when it shares its descriptor, so the
      // stack stays balanced. Any other call is forwarded as it is.
      if (this.state == 4) {
        this.state = 0;
        if (desc.equals("(Leei;Lexm$d;FZF)V")) {
		  mE.a(184, "XRay119", "setupFog", "(Leei;Lexm$d;FZF)V", false);

        } else {
          mE.a(opcode, owner, name, desc, itf);
        }
      }
      else {
        if (this.state == 2) {
          this.state = 3;
        }
        else if (this.state == 3) {
          this.state = 4;
        }
        mE.a(opcode, owner, name, desc, itf);
      }
    }

    public final void p(Object cst) {
      mE.p(cst);
      // "sky" restarts the sequence from any state. Other constants leave the state as it is.
      if (cst.equals("sky")) {
        this.state = 1;
      }
      else if (this.state == 1 && cst.equals("fog")) {
        this.state = 2;
      }
    }
  }
	
	final class ZoomFovVisitor
    extends cJ
    implements cN {
    private int state = 0;

    public ZoomFovVisitor(cJ mn) {
      super(589824, mn);
    }
	
	public void q(int opcode) {

				this.mE.q(opcode);
      			// DMUL sets state 1. Any other plain opcode or local access clears it.
      			if (opcode == 107) {
        			this.state = 1;
      			} else {
        		this.state = 0;
				}

			}
	
	public void b(int opcode, int var) {

				this.mE.b(opcode, var);
				{
        			// After the DMUL result is stored in local 4, it is reloaded, passed through
        			// modifyFovForZoom and stored back.
        			if ((this.state == 1) && (opcode == 57) && (var == 4)) {
          				this.mE.b(24, 4);
          				this.mE.a(184, "XRay119", "modifyFovForZoom", "(D)D", false);
         				this.mE.b(57, 4);
        			}
        		this.state = 0;
				}
    		}
}


  final class TickVisitor
    extends cJ {
    /**
     * Becomes 1 after a call to ad.c, 2 after LDC "tick", 3 after the next jump, and 4 on ALOAD 0.
     * It becomes 22 after LDC "gui" from state 0.
     */
    private int state;
    
    public TickVisitor(cJ mn) {
      super(589824, mn);
      this.state = 0;
    }
    
    public final void b(int opcode, int var) {
      if ((this.state == 3) && (opcode == 25) && (var == 0)) {
        this.state = 4;
      }
      // Any other local access after ALOAD 0 returns to 3, which waits for the next ALOAD 0.
      if ((this.state == 4) && (var != 0)) {
        this.state = 3;
      }
      mE.b(opcode, var);
    }
    
    public final void a(int opcode, String owner, String name, String desc, boolean itf) {
      super.a(opcode, owner, name, desc, itf);
      if (owner.equals("ad") && name.equals("c")) {
        this.state = 1;
      }
      // The hook follows the first INVOKEVIRTUAL on this class made after ALOAD 0.
      if (this.state == 4) {
        if (opcode == 182) {
          if (owner.equals(XRayClassVisitor.this.className)) {
            this.state = 0;
            mE.a(184, XRayClassVisitor.hookClass, "tick", "()V", false);
            
            cH skipLabel = new cH();
            
            // If worldDirty is set, f() is called on this.f and the flag is cleared, so the
            // refresh runs once each time the flag is set. Otherwise the code jumps past.
            mE.a(178, XRayClassVisitor.hookClass, "worldDirty", "Z");
            mE.a(153, skipLabel);
            mE.b(25, 0);
            // Needs field "f" to have been recorded by visitField. Its descriptor also names the
            // owner of the f() call.
            mE.a(180, XRayClassVisitor.this.className, "f", XRayClassVisitor.this.fieldDescriptors.get("f"));
            mE.a(182, cS.W(XRayClassVisitor.this.fieldDescriptors.get("f")).cE(), "f", "()V", false);
            mE.q(3);
            mE.a(179, XRayClassVisitor.hookClass, "worldDirty", "Z");
            mE.c(skipLabel);
            mE.a(3, 0, null, 0, null);
          }
        }
      }
      // After LDC "gui", ui runs right after the next egc.a(Ldzt;F)V call.
      if ((this.state == 22) && (owner.equals("egc")) && (name.equals("a")) && (desc.equals("(Ldzt;F)V"))) {
        this.state = 0;
        mE.a(184, XRayClassVisitor.hookClass, "ui", "()V", false);
      }
    }
    
    public final void a(int opcode, cH label) {
      if (this.state == 2) {
        this.state = 3;
      }
      mE.a(opcode, label);
    }
    
    public final void p(Object cst) {
      // Any other constant resets the state to 0. "scheduledExecutables" keeps state 1 and
      // "clientTick" keeps state 4.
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
      mE.p(cst);
    }
  }
  
  final class FlightVisitor
    extends cJ
    implements cN {
    /**
     * True only right after ALOAD 0. Every local access updates it; other instructions leave it as
     * it is.
     */
    private boolean pendingLoad = false;
    
    public FlightVisitor(cJ mn) {
      super(589824, mn);
    }
    
    public final void b(int opcode, int var) {
      mE.b(opcode, var);
      this.pendingLoad = ((opcode == 25) && (var == 0));
    }
    
    public final void a(int opcode, String owner, String name, String desc, boolean itf) {
      mE.a(opcode, owner, name, desc, itf);
      
      if ((owner.equals("btc")) && (name.equals("a")) && (desc.equals("()F"))) {
        // Multiplies the float returned by btc.a()F by flySpeed.
        mE.a(178, XRayClassVisitor.hookClass, "flySpeed", "F");
        mE.q(106);
      }
    }
    
    public final void a(int opcode, String owner, String name, String desc) {
      mE.a(opcode, owner, name, desc);
      if ((this.pendingLoad) && (opcode == 180) && (owner.equals("btc"))) {
        if (name.equals("b")) {
          // The field read from local 0 becomes field | flying, and flying_ keeps a copy of that
          // result.
          mE.a(178, XRayClassVisitor.hookClass, "flying", "Z");
          mE.q(128);
          mE.a(179, XRayClassVisitor.hookClass, "flying_", "Z");
          mE.a(178, XRayClassVisitor.hookClass, "flying_", "Z");
        }
        if (name.equals("c")) {
          mE.a(178, XRayClassVisitor.hookClass, "fly", "Z");
          mE.q(128);
        }
      }
      // The owner is matched by prefix. ground_ keeps the unmodified value, while the stack gets
      // value | nofall.
      if ((opcode == 180) && (owner.startsWith("xq")) && (name.equals("f"))) {
        mE.a(179, XRayClassVisitor.hookClass, "ground_", "Z");
        mE.a(178, XRayClassVisitor.hookClass, "ground_", "Z");
        mE.a(178, XRayClassVisitor.hookClass, "nofall", "Z");
        mE.q(128);
      }
    }
  }
  
  final class BlockLightVisitor
    extends cJ
    implements cN {
    BlockLightVisitor(cJ mn) {
      super(589824, mn);
    }

    public final void a(int opcode, String owner, String name, String desc, boolean itf) {
      super.a(opcode, owner, name, desc, itf);

      // The light level returned by fcm.a is passed through changeGetBlockLightLevel.
      if ((owner.equals("fcm")) && (name.equals("a")) && (desc.equals("(Lbaq;Lgt;)I"))) {
        mE.a(184, XRayClassVisitor.hookClass, "changeGetBlockLightLevel", "(I)I", false);
      }
    }
  }
  
  final class XRayRenderVisitor
    extends cJ
    implements cN {
    XRayRenderVisitor(cJ mn) {
      super(589824, mn);
    }
    
    /**
     * When renderXRay is true the method returns false at once. When it is false, IFEQ jumps to
     * trueLabel and the original code runs.
     */
    public final void bE() {
      mE.bE();

      cH trueLabel = new cH();

      mE.a(178, XRayClassVisitor.hookClass, "renderXRay", "Z");
      mE.a(153, trueLabel);
      mE.q(3);
      mE.q(172);
      mE.c(trueLabel);
      mE.a(3, 0, null, 0, null);
    }
  }
  
  final class CrashReportVisitor
    extends cJ {
    private int state;

    public CrashReportVisitor(cJ mn) {
      super(589824, mn);
    }

    public final void p(Object cst) {
      mE.p(cst);

      // Counts three constants in order: the header, "Time: ", then "\n". Other constants do not
      // reset the state.
      if ((this.state == 0) && (cst.equals("---- Minecraft Crash Report ----\n"))) {
        this.state = 1;
      } else if ((this.state == 1) && (cst.equals("Time: "))) {
        this.state = 2;
      } else if ((this.state == 2) && (cst.equals("\n"))) {
        this.state = 3;
      }
    }

    public final void a(int opcode, String owner, String name, String desc, boolean itf) {
      mE.a(opcode, owner, name, desc, itf);

      // The next append(String) is followed by a second append of the version line. It chains on
      // the StringBuilder that the first append left on the stack.
      if ((this.state == 3) && (name.equals("append")) && (desc.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;"))) {
          mE.p("XRay version: 73-119\n");
		  mE.a(opcode, owner, name, desc, itf);
		  this.state = 0;
      }
    }
  }
}
