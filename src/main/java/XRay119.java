/*
 * Adapts the shared XRayCore logic to the game's client classes through static hooks and
 * overridden members. modifyFovForZoom and setupFog adjust view settings on each call. When
 * renderXRay is on, rh_ciw and rf_ciw intercept block and fluid state lookups and return airState
 * or emptyFluidState for positions whose state is not marked visible. Both lookups share
 * visibilityCache, so a state's verdict is computed once by whichever hook meets it first. The
 * overridden members feed the overlay with player info, world time and debug text tokens, and draw
 * each line.
 */
import net.belrivex.ButtonInput;
import net.belrivex.XRayCore;

public class XRay119 extends XRayCore {
    /**
     * Replacement states returned by the lookup hooks, resolved once when the class loads.
     */
    private static final cur airState = cix.a.m();
    private static final doy emptyFluidState = ((dox) hm.T.a(new aaj("minecraft", "empty"))).h();

    /**
     * Returns the field of view divided by 4 while the "Zoom" keybind is held, so 70.0 becomes
     * 17.5. zoomActive records the previous state, so setting eev.G().l.af and calling f.r()
     * happen only when the key is pressed or released, not on every call.
     */
    public static double modifyFovForZoom(double fov) {
        boolean zoomKey = false;
        // The key is read only when eev.G().y is null and a registry exists. Otherwise zoomKey
        // stays false, which ends an active zoom.
        if (eev.G().y == null && keybindRegistry != null) {
            for (ButtonInput keybind : keybindRegistry.getKeybinds()) {
                String name = keybindRegistry.getKeybindName(keybind);
                if (name.equals("Zoom")) {
                    zoomKey = keybind.isDown();
                    break;
                }
            }
        }

        // modify fov if zoom off/on
        if (zoomKey) {
            if (!zoomActive) {
                zoomActive = true;
                eev.G().l.af = true;
                eev.G().f.r();
            }
            // Always true at this point, so every call while the key is held divides the fov
            // passed in.
            if (zoomActive) {
                fov /= 4.0;
            }
        } else if (zoomActive) {
            zoomActive = false;
            eev.G().l.af = false;
            eev.G().f.r();
        }

        // return modified fov
        return fov;
    }

    public static void setupFog(eei camera, exm.d fogMode, float farPlaneDistance, boolean isFoggy, float partialTick) {
        // With fog disabled, the parameterless exm.a() is called and none of the arguments are
        // used.
        if (fogDisabled) {
            exm.a();
        } else {
            exm.a(camera, fogMode, farPlaneDistance, isFoggy, partialTick);
        }
    }

    public static cur rh_ciw(cfg world, gt pos) {
        cur state = world.a_(pos);
        // get latest state if state is not air and should modify rendering
        if (renderXRay && state.d() != dpc.a) {
            int blockStateId = ciw.i(state);
            // Keyed by state id, so a verdict stored here also answers rf_ciw for the same state.
            // A null means the state has not been judged yet.
            Boolean shouldRender = visibilityCache.get(blockStateId);
            if (shouldRender == null) {
                try {
                    // look up whether the block is visible and cache the result
                    ciw block = state.b();
                    caa blockInfo = block.a(eev.G().r, new gt(pos), state);

                    // A null blockInfo counts as hidden. When blockInfo.b() is false, its own p()
                    // value and x() name decide; otherwise the block's g() value and f() name
                    // decide.
                    shouldRender = blockInfo != null && (!blockInfo.b() ? isVisible(blockInfo.p(), blockInfo.x().getString()) : isVisible(block.g(), block.f().getString()));
                    visibilityCache.put(blockStateId, shouldRender);
                } catch (Exception ex) {
                    // A failure is cached as false, so later calls hide that state without trying
                    // the lookup again.
                    shouldRender = false;
                    visibilityCache.put(blockStateId, false);
                }
            }
            // convert block to air if it should not render, or if it is close to the player unless nearby blocks are kept
            return (!XRayCore.keepNearbyBlocks && eev.G().ac().cZ().c(pos.u(), pos.v(), pos.w()) < 9.0D) ? airState : (shouldRender ? state : airState);
        }
        // return latest state if not modifying rendering
        return state;
    }

    public static doy rf_ciw(cfg world, gt pos) {
        doy fluidState = world.b_(pos);
        // Fluid states with c() true pass through. Otherwise the block state at the same position
        // decides, using the same visibilityCache as rh_ciw.
        if (renderXRay && !fluidState.c()) {
            cur state = world.a_(pos);
            int blockStateId = ciw.i(state);
            Boolean shouldRender = visibilityCache.get(blockStateId);
            if (shouldRender == null) {
                try {
                    // look up whether the block is visible and cache the result
                    ciw block = state.b();
                    caa blockInfo = block.a(eev.G().r, new gt(pos), state);
                    shouldRender = blockInfo != null && (!blockInfo.b() ? isVisible(blockInfo.p(), blockInfo.x().getString()) : isVisible(block.g(), block.f().getString()));
                    visibilityCache.put(blockStateId, shouldRender);
                } catch (Exception ex) {
                    shouldRender = false;
                    visibilityCache.put(blockStateId, false);
                }
            }
            // A hidden block state also hides the fluid at its position by returning
            // emptyFluidState. Unlike rh_ciw, no distance test applies here.
            return shouldRender ? fluidState : emptyFluidState;
        }
        return fluidState;
    }

    @Override
    @SuppressWarnings("resource")
    public final void updateOverlay() {
        // Nothing is updated while eev.G().l.ab is set.
        if (eev.G().l.ab) {
            return;
        }

        updatePlayerInfo(eev.G().ac().dg(), eev.G().ac().cz().b, eev.G().ac().dm());
    }

    @Override
    @SuppressWarnings("resource")
    public final long getWorldTime() {
        // Falls back to 0 when eev.G().r is null.
        return (eev.G().r != null) ? eev.G().r.V() : 0;
    }

    @Override
    @SuppressWarnings("resource")
    public final void appendDebugText(StringBuilder text, String string, int x, int y, int z) {
        // The tokens before the world-limit check need no position. The ones after it also need a
        // loaded, non-empty chunk at x, y, z. Each branch appends at most one value and then
        // returns.
        if (string.equals("{fps}")) {
            // Copies the text of eev.G().z up to, but not including, " fps".
            text.append(eev.G().z, 0, eev.G().z.indexOf(" fps"));
            return;
        }
        else if (string.equals("{compass}")) {
            text.append(eev.G().ac().cw().toString());
            return;
        }
        else if (string.equals("{lookingat}")) {
            dvr result = eev.G().ac().a(20.0D, 0.0F, false);
            gt pos = null;
            // The result is cast to dvp for its position only when its kind equals dvr.a.b. Any
            // other result appends nothing.
            if (result.c() == dvr.a.b) {
                pos = ((dvp) result).a();
                text.append(pos.u() + " " + pos.v() + " " + pos.w());
            }

            return;
        }
        else if (string.equals("{lookingatfluid}")) {
            // Same as {lookingat}, but with the last argument true.
            dvr result = eev.G().ac().a(20.0D, 0.0F, true);
            gt pos = null;
            if (result.c() == dvr.a.b) {
                pos = ((dvp) result).a();
                text.append(pos.u() + " " + pos.v() + " " + pos.w());
            }

            return;
        }
        else if (string.equals("{targetedblock}")) {
            dvr result = eev.G().ac().a(20.0D, 0.0F, false);
            gt pos = null;
            if (result.c() == dvr.a.b) {
                pos = ((dvp) result).a();
                cur block = eev.G().r.a_(pos);
                // The registry key is turned into text and its first "minecraft:" prefix is
                // removed, so minecraft:stone appends stone.
                text.append(String.valueOf(hm.V.b(block.b())).replaceFirst("minecraft:", ""));
            }

            return;
        }
        else if (string.equals("{targetedfluid}")) {
            dvr result = eev.G().ac().a(20.0D, 0.0F, true);
            gt pos = null;
            if (result.c() == dvr.a.b) {
                pos = ((dvp) result).a();
                doy fluid = eev.G().r.b_(pos);
                text.append(String.valueOf(hm.T.b(fluid.a())).replaceFirst("minecraft:", ""));
            }

            return;
        }
        else if (string.equals("{targetedentity}")) {
            baq entity = eev.G().u;
            if (entity != null) {
                text.append(String.valueOf(hm.X.b(entity.ad())).replaceFirst("minecraft:", ""));
            }

            return;
        }
        else if (string.equals("{renderedentities}")) {
            String entitiesLine = eev.G().f.l();
            // Parses the text from f.l(). For a line like "E: 12/340, ...", the characters from
            // index 3 up to '/' give 12. {totalentities} takes the text between '/' and the first
            // ',', giving 340.
            text.append(entitiesLine.substring(3, entitiesLine.indexOf('/')));
            return;
        }
        else if (string.equals("{totalentities}")) {
            String entitiesLine = eev.G().f.l();
            text.append(entitiesLine.substring(entitiesLine.indexOf('/') + 1, entitiesLine.indexOf(',')));
            return;
        }

        //isWithinWorldLimit
        if (!(eev.G().r != null && eev.G().r.q_() != null && y >= eev.G().r.q_().n() && y <= eev.G().r.q_().n() + eev.G().r.q_().o())) {
            return;
        }

        gt blockPos = new gt(x, y, z);
        cfh chunkPos = new cfh(blockPos);
        cww chunk = eev.G().r.d(chunkPos.e, chunkPos.f);

        //isWithinWorldLimit & isEmpty & isLoaded
        if (!(eev.G().r.E(blockPos) && !chunk.A())) {
            return;
        }

        if (string.equals("{biome}")) {
            text.append(eev.G().r.s().d(hm.aR).b((cgw) eev.G().r.w(blockPos).a()).toString().replaceFirst("minecraft:", ""));
            return;
        }
        else if (string.equals("{skylight}")) {
            text.append(((cfd) eev.G().r).a(cgj.a, blockPos));
            return;
        }
        else if (string.equals("{blocklight}")) {
            text.append(((cfd) eev.G().r).a(cgj.b, blockPos));
            return;
        }
        else if (string.equals("{days}")) {
            // Integer division, so a time of 50000 gives 2.
            text.append(eev.G().r.V() / 24000);
            return;
        }
        else if (string.equals("{dimension}")) {
            text.append(eev.G().r.ab().a().toString().replaceFirst("minecraft:", ""));
            return;
        }
    }

    @Override
    @SuppressWarnings("resource")
    public final int drawOverlayText(String currentLine, int textY) {
        // Draws the line at x 2.0 and returns whatever h.a returns.
        return eev.G().h.a(new dzt(), currentLine, 2.0F, textY, 16711422);
    }
}
