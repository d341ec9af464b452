package com.valretec.adan;
import org.robolectric.annotation.GraphicsMode;
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpMapsRouterTest extends MosqueTest {
    @org.junit.Test public void loaders() { System.out.println("LOADER " + getClass().getClassLoader() + " router " + com.valretec.adan.stubs.MapsUrlRouter.class.getClassLoader()); }
}
