/*
 * Runs the compressor's main on scenes in a temporary directory and decodes the output with read,
 * which takes bits highest first from a running bit position, the reverse of writeBits. The first
 * test walks one mesh's stream field by field, from header and texture box through both index
 * arrays to position deltas and texture correctors, and rebuilds the values within one
 * quantization step. The others check single-bitstream and directory output and how the stub maps
 * arguments to parameters and code base.
 */
package applets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import custom_nodes.TexcoordQuantizer;

class Shout3DCompressorAppletTest
{
	/**
	 * Two meshes: a textured quad inside a Transform, whose translation the compressor ignores,
	 * and a top-level triangle with no texture coordinates.
	 */
	static final String SCENE = "#VRML V2.0 utf8\n"
		+ "Transform { translation 1 0 0 children [ Shape {\n"
		+ "  appearance Appearance { texture ImageTexture { url \"a b.png\" } }\n"
		+ "  geometry IndexedFaceSet {\n"
		+ "    coord Coordinate { point [ 0 0 0, 2 0 0, 2 1 0, 0 1 0.5 ] }\n"
		+ "    texCoord TextureCoordinate { point [ 0 0, 1 0, 1 0.5, 0.3 0.4 ] }\n"
		+ "    coordIndex [ 0 1 2 3 -1 ] texCoordIndex [ 0 1 2 3 -1 ] solid FALSE } } ] }\n"
		+ "Shape { geometry IndexedFaceSet { coord Coordinate { point [ 0 0 0 1 0 0 0 1 0 ] } coordIndex [ 0 1 2 -1 ] } }\n";

	@TempDir
	Path dir;

	byte[] data;
	int position;

	int read(int count)
	{
		int value = 0;
		for(int i = 0; i < count; ++i, ++position)
			value = (value << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
		return value;
	}

	int readSigned(int count)
	{
		// Sign-extends the count-bit value: in 6 bits, 111110 reads as -2.
		return read(count) << (32 - count) >> (32 - count);
	}

	float readFloat()
	{
		return Float.intBitsToFloat(read(32));
	}

	@Test
	void compressesEachMeshIntoABitstreamThatDecodes() throws Exception
	{
		Path scene = dir.resolve("scene.wrl");
		Files.writeString(scene, SCENE);
		// -pb and -tb become the bits and tex_bits parameters, 8 and 6.
		Shout3DCompressorApplet.main(new String[] {"-pb", "8", "-tb", "6", scene.toString()});
		assertTrue(Files.exists(dir.resolve("scene.wrl.1.bits")));
		data = Files.readAllBytes(dir.resolve("scene.wrl.0.bits"));

		assertEquals(4, read(32));
		assertEquals(8, read(32));
		float[] box = {readFloat(), readFloat(), readFloat(), readFloat(), readFloat(), readFloat()};
		// The box of the untranslated points, min then max.
		assertArrayEquals(new float[] {0, 0, 0, 2, 1, 0.5f}, box);
		assertEquals(4, read(32));
		assertEquals(6, read(32));
		// A decoder needs only the bit count and the four box floats read from the stream.
		TexcoordQuantizer decoder = new TexcoordQuantizer(6, new float[] {readFloat(), readFloat(), readFloat(), readFloat()});
		for(int index = 0; index < 2; ++index)
		{
			assertEquals(5, read(32));
			for(int i = 0; i < 4; ++i)
				assertEquals(i, read(32));
			assertEquals(-1, read(32));
		}
		float[] points = {0, 0, 0, 2, 0, 0, 2, 1, 0, 0, 1, 0.5f};
		int[] code = new int[3];
		for(int i = 0; i < 12; ++i)
		{
			// Deltas are summed modulo 256; one code step is 2 / 254 because the largest side is
			// 2.
			code[i % 3] = (code[i % 3] + read(8)) & 255;
			assertEquals(points[i], box[i % 3] + code[i % 3] * 2f / 254, 0.5f * 2 / 254);
		}
		float[] texPoints = {0, 0, 1, 0, 1, 0.5f, 0.3f, 0.4f};
		int[] previous = null;
		for(int i = 0; i < 4; ++i)
		{
			int[] texCode = new int[2];
			// Correctors are signed 6-bit values; previous is null for the first pair, as in the
			// encoder.
			decoder.AddCorrector(previous, new int[] {readSigned(6), readSigned(6)}, texCode);
			float[] uv = new float[2];
			decoder.DeQuantize(texCode, uv);
			assertEquals(texPoints[2 * i], uv[0], 1f / 62);
			assertEquals(texPoints[2 * i + 1], uv[1], 1f / 62);
			previous = texCode;
		}
		// Only the zero padding of the last byte is left unread.
		assertEquals(data.length, (position + 7) / 8);
	}

	@Test
	void singleBitstreamAndDirectoryTrees() throws Exception
	{
		Files.writeString(dir.resolve("scene.wrl"), SCENE);
		// Default bit widths apply, and the one stream for both meshes goes to scene.wrl.bits.
		Shout3DCompressorApplet.main(new String[] {"-singlebitstream", dir.resolve("scene.wrl").toString()});
		assertTrue(Files.exists(dir.resolve("scene.wrl.bits")));
		assertFalse(Files.exists(dir.resolve("scene.wrl.0.bits")));

		Path tree = dir.resolve("tree");
		Files.createDirectories(tree.resolve("sub"));
		Files.writeString(tree.resolve("a.s3d"), SCENE);
		Files.writeString(tree.resolve("notes.txt"), SCENE);
		Files.writeString(tree.resolve("sub/b.wrl"), SCENE);
		// Both the .s3d file and the nested .wrl get per-mesh streams; the .txt file is skipped.
		Shout3DCompressorApplet.main(new String[] {tree.toString()});
		assertTrue(Files.exists(tree.resolve("a.s3d.1.bits")));
		assertTrue(Files.exists(tree.resolve("sub/b.wrl.1.bits")));
		assertFalse(Files.exists(tree.resolve("notes.txt.0.bits")));
	}

	@Test
	void stubTurnsArgumentsIntoParametersAndCodeBase() throws Exception
	{
		Shout3DCompressorApplet applet = new Shout3DCompressorApplet();
		Shout3DCompressorAppletStub stub = new Shout3DCompressorAppletStub(new String[] {
			"src=x.s3d", "-pb", "9", "-tb", "7", "-singlebitstream", "-unknown", "a.wrl"}, applet);
		assertEquals("x.s3d", stub.getParameter("src"));
		assertEquals("9", stub.getParameter("bits"));
		assertEquals("7", stub.getParameter("tex_bits"));
		assertEquals("true", stub.getParameter("singlebitstream"));
		assertEquals("a.wrl", stub.getParameter("file"));
		assertNull(stub.getParameter("-unknown"));

		// A lone -tb with no value is taken as the file instead.
		stub = new Shout3DCompressorAppletStub(new String[] {"-tb"}, applet);
		assertNull(stub.getParameter("tex_bits"));
		assertEquals("-tb", stub.getParameter("file"));

		assertEquals(new File(System.getProperty("user.dir"), "a.s3d").getPath(),
			new URL(stub.getCodeBase(), "a.s3d").getPath());
		// While browsing, the code base becomes the canonical browseDir instead of the working
		// directory.
		applet.browsingDirectories = true;
		applet.browseDir = dir.toFile();
		assertEquals(new File(dir.toFile().getCanonicalPath(), "a.s3d").getPath(),
			new URL(stub.getCodeBase(), "a.s3d").getPath());
	}
}
