package com.brivora.banner;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

	@Test
	public void decodesEveryFrameOfTheAnimatedGif() throws Exception {
		GifDecoder decoder = new GifDecoder();
		decoder.read(new FileInputStream("stubs/ads/anim.gif"));
		assertEquals(2, decoder.getFrameCount());
		assertEquals(120, decoder.getFrame(1).getWidth());
		assertEquals(80, decoder.getFrame(1).getHeight());
		assertEquals(0xffd9441e, decoder.getFrame(0).getPixel(60, 40));
		assertEquals(0xfff2c21b, decoder.getFrame(1).getPixel(119, 79));
		assertEquals(500, decoder.getDelay(0));
	}

	@Test
	public void aPngGivesNoFrames() throws Exception {
		GifDecoder decoder = new GifDecoder();
		decoder.read(new FileInputStream("stubs/ads/banner.png"));
		assertEquals(0, decoder.getFrameCount());
	}
}
