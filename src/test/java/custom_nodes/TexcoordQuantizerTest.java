/*
 * Checks TexcoordQuantizer both ways: an encoder built from pairs finds the box and bit count, and
 * a decoder built from those alone recovers every code from the chained correctors and dequantizes
 * within half a step. It also covers a zero-size box, the array forms and Clamp.
 */
package custom_nodes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TexcoordQuantizerTest {
	// u spans 1 and v 0.5, so 8 bits give max codes 254 and 127.
	float[] pairs = {0.5f, 0.25f, 0f, 0.5f, 1f, 0f, 0.1f, 0.3f, 0f, 0.1f};

	@Test
	void quantizesAndRecoversPairsThroughCorrectors() {
		TexcoordQuantizer quantizer = new TexcoordQuantizer(8, pairs, 5);
		assertArrayEquals(new float[] {0f, 0f, 1f, 0.5f}, quantizer.GetBox());
		TexcoordQuantizer decoder = new TexcoordQuantizer(quantizer.GetBits(), quantizer.GetBox());
		int[] previous = null, decoded = null;
		for (int i = 0; i < 5; i++) {
			int[] code = new int[2], corrector = new int[2];
			quantizer.EnQuantize(new float[] {pairs[2*i], pairs[2*i+1]}, code);
			quantizer.GetCorrector(previous, code, corrector);
			// The asserts allow u correctors in -127..127 and v correctors in -64..63.
			assertTrue(Math.abs(corrector[0]) <= 127 && corrector[1] >= -64 && corrector[1] <= 63);
			int[] recovered = new int[2];
			// The decoder chains on its own recovered codes, as a reader of the stream would.
			decoder.AddCorrector(decoded, corrector, recovered);
			assertArrayEquals(code, recovered);
			float[] uv = new float[2];
			decoder.DeQuantize(recovered, uv);
			assertEquals(pairs[2*i], uv[0], 0.5f/254);
			assertEquals(pairs[2*i+1], uv[1], 0.5f/254);
			previous = code;
			decoded = recovered;
		}
		// From u code 0 to 254 the difference wraps to -1.
		int[] corrector = new int[2];
		quantizer.GetCorrector(new int[] {0, 0}, new int[] {254, 0}, corrector);
		assertArrayEquals(new int[] {-1, 0}, corrector);
	}

	@Test
	void degenerateBoxCodesEveryPairAsZero() {
		TexcoordQuantizer quantizer = new TexcoordQuantizer(8, new float[] {0.3f, 0.7f, 0.3f, 0.7f}, 2);
		int[] code = new int[2], corrector = new int[2], recovered = new int[2];
		quantizer.EnQuantize(new float[] {0.3f, 0.7f}, code);
		quantizer.GetCorrector(code, code, corrector);
		quantizer.AddCorrector(code, corrector, recovered);
		assertArrayEquals(new int[] {0, 0}, recovered);
		float[] uv = new float[2];
		quantizer.DeQuantize(recovered, uv);
		// A zero-size box dequantizes back to its corner exactly.
		assertArrayEquals(new float[] {0.3f, 0.7f}, uv);
	}

	@Test
	void arrayFormsAndClampKeepToTheBox() {
		TexcoordQuantizer quantizer = new TexcoordQuantizer(8, new float[] {0f, 0f, 1f, 0.5f});
		int[] codes = new int[10];
		quantizer.EnQuantize(pairs, codes, 5);
		float[] dequantized = new float[10], roundTrip = new float[10];
		quantizer.DeQuantize(codes, dequantized, 5);
		quantizer.EnDeQuantize(pairs, roundTrip, 5);
		assertArrayEquals(dequantized, roundTrip);
		// u 0.5 gives 0.5 * 254 = 127; v 0.25 of a 0.5 span gives 63.5, rounded to 64; u 0.1 gives
		// 25.4, so 25; v 0.3 gives 76.2, so 76.
		assertArrayEquals(new int[] {127, 64, 0, 127, 254, 0, 25, 76, 0, 25}, codes);
		int[] outside = {-5, 300};
		quantizer.Clamp(outside);
		// u -5 clamps to 0 and v 300 to its maximum 127.
		assertArrayEquals(new int[] {0, 127}, outside);
	}
}
