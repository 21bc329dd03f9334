/*
 * Reads a scene through the inherited scene loader and writes the quantized geometry of its meshes
 * as bitstream files, for one file or for each .s3d and .wrl file in a directory tree. main sets a
 * stub that turns the command line into applet parameters, then calls init, which picks browse or
 * compress. compress gathers the IndexedFaceSet meshes in document order and feeds each to
 * writeMesh, which appends bits through writeBits to the buffer held in bytes, currentByte and
 * bitCount. writeBitstream must then be called to pad, write and empty that buffer.
 */
package applets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import custom_nodes.TexcoordQuantizer;
import shout3d.Shout3DApplet;
import shout3d.core.Coordinate;
import shout3d.core.IndexedFaceSet;
import shout3d.core.Node;
import shout3d.core.Shape;
import shout3d.core.TextureCoordinate;
import shout3d.core.Transform;

/**
 * Compresses the geometry of a scene file, or of every scene in a directory tree, into bitstreams
 * of quantized positions and texture coordinates. Started from the command line; see main.
 */
public class Shout3DCompressorApplet extends Shout3DApplet
{
	public static void main(String[] args)
	{
		Shout3DCompressorApplet applet = new Shout3DCompressorApplet();
		// The stub must be set before init, which reads every parameter and the code base through
		// it.
		applet.setStub(new Shout3DCompressorAppletStub(args, applet));
		applet.init();
	}

	public void init()
	{
		String file = getParameter("file");
		// Without a file argument only the usage line is printed and nothing is written.
		if(file == null)
		{
			System.out.println("usage: Shout3DCompressorApplet [-pb bits] [-tb tex_bits] [-singlebitstream] file|directory");
			return;
		}
		// Defaults are 12 position bits and 10 texture bits; a value that is not an integer makes
		// parseInt throw NumberFormatException.
		bits = getParameter("bits") == null ? 12 : Integer.parseInt(getParameter("bits"));
		texBits = getParameter("tex_bits") == null ? 10 : Integer.parseInt(getParameter("tex_bits"));
		singleBitstream = getParameter("singlebitstream") != null;
		try
		{
			if(new File(file).isDirectory())
			{
				// Set before browse so the stub resolves each bare file name against browseDir
				// rather than the working directory.
				browsingDirectories = true;
				browse(new File(file));
			} else
			{
				compress(new URL(getCodeBase(), file));
			}
		} catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compresses the scenes in dir, then in the directories below it.
	 */
	void browse(File dir) throws IOException
	{
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for(int i = 0; i < files.length; ++i)
		{
			// Reset on every pass because a recursive call leaves browseDir at the subdirectory,
			// and the next sibling's name must resolve against dir again.
			browseDir = dir;
			String name = files[i].getName();
			if(files[i].isDirectory())
				browse(files[i]);
			else if(name.endsWith(".s3d") || name.endsWith(".wrl"))
				compress(new URL(getCodeBase(), name));
		}
	}

	/**
	 * Writes one bitstream a mesh, <scene>.<i>.bits, or with singlebitstream one for the scene,
	 * <scene>.bits.
	 */
	void compress(URL url) throws IOException
	{
		String path = url.getPath();
		ArrayList meshes = new ArrayList();
		collectMeshes(loadScene(url), meshes);
		long written = 0;
		for(int i = 0; i < meshes.size(); ++i)
		{
			writeMesh((IndexedFaceSet)meshes.get(i));
			// With singlebitstream all meshes build up in one buffer that is flushed after the
			// last; otherwise each mesh is flushed alone, so two meshes give scene.wrl.0.bits and
			// scene.wrl.1.bits. A scene with no meshes writes no file.
			if(!singleBitstream || i == meshes.size() - 1)
				written += writeBitstream(singleBitstream ? path + ".bits" : path + "." + i + ".bits");
		}
		System.out.println(path + ": " + meshes.size() + " meshes, " + new File(path).length()
			+ " bytes read, " + written + " bytes written");
	}

	/**
	 * Walks depth-first through Transform children only, so a Shape below any other node is
	 * skipped, and Transform fields such as translation are not applied to the points.
	 */
	void collectMeshes(Node node, ArrayList meshes)
	{
		if(node instanceof Transform)
		{
			Node[] children = ((Transform)node).children.getValue();
			for(int i = 0; i < children.length; ++i)
				collectMeshes(children[i], meshes);
		} else if(node instanceof Shape && ((Shape)node).geometry.getValue() instanceof IndexedFaceSet)
		{
			meshes.add(((Shape)node).geometry.getValue());
		}
	}

	/**
	 * The header as 32-bit fields, then the position correctors in bits bits and the texcoord
	 * correctors in tex_bits bits.
	 */
	void writeMesh(IndexedFaceSet mesh)
	{
		Node coord = mesh.coord.getValue();
		float[] points = coord instanceof Coordinate ? ((Coordinate)coord).point.getValue() : new float[0];
		int count = points.length / 3;
		float[] min = new float[3];
		float[] max = new float[3];
		for(int i = 0; i < count; ++i)
		{
			for(int axis = 0; axis < 3; ++axis)
			{
				if(i == 0 || points[3 * i + axis] < min[axis])
					min[axis] = points[3 * i + axis];
				if(i == 0 || points[3 * i + axis] > max[axis])
					max[axis] = points[3 * i + axis];
			}
		}
		// One multiplier from the largest side, as TexcoordQuantizer.SetupQuantizer does.
		float maxDelta = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
		// Maps the largest side to (1 << bits) - 2: with 8 bits and a side of 2 the multiplier is
		// 127 and codes run 0 to 254. A flat or empty mesh gets 1, which avoids dividing by zero.
		float multiplier = maxDelta > 0.0f ? ((1 << bits) - 2) / maxDelta : 1.0f;
		writeBits(count, 32);
		writeBits(bits, 32);
		for(int axis = 0; axis < 6; ++axis)
			writeBits(Float.floatToIntBits(axis < 3 ? min[axis] : max[axis - 3]), 32);

		Node texCoord = mesh.texCoord.getValue();
		float[] texPoints = texCoord instanceof TextureCoordinate ? ((TextureCoordinate)texCoord).point.getValue() : new float[0];
		int texCount = texPoints.length / 2;
		TexcoordQuantizer quantizer = null;
		writeBits(texCount, 32);
		// The quantizer fields are written only when there are texture coordinates, so a reader
		// must test texCount first.
		if(texCount != 0)
		{
			quantizer = new TexcoordQuantizer(texBits, texPoints, texCount);
			writeBits(quantizer.GetBits(), 32);
			float[] box = quantizer.GetBox();
			for(int i = 0; i < 4; ++i)
				writeBits(Float.floatToIntBits(box[i]), 32);
		}
		writeInts(mesh.coordIndex.getValue());
		writeInts(mesh.texCoordIndex.getValue());

		int[] previous = new int[3];
		for(int i = 0; i < count; ++i)
		{
			for(int axis = 0; axis < 3; ++axis)
			{
				int code = (int)(multiplier * (points[3 * i + axis] - min[axis]) + 0.5f);
				// Each axis writes its difference from the previous point, cut to the low bits
				// bits: with 8 bits, x codes 254 then 0 give -254, written as 2, and a reader
				// adding 2 to 254 modulo 256 gets back 0.
				writeBits(code - previous[axis], bits);
				previous[axis] = code;
			}
		}
		int[] previousCode = null;
		for(int i = 0; i < texCount; ++i)
		{
			int[] code = new int[2];
			int[] corrector = new int[2];
			quantizer.EnQuantize(new float[] {texPoints[2 * i], texPoints[2 * i + 1]}, code);
			// previousCode is null for the first pair, so the quantizer forms that corrector with
			// no preceding code.
			quantizer.GetCorrector(previousCode, code, corrector);
			writeBits(corrector[0], texBits);
			writeBits(corrector[1], texBits);
			previousCode = code;
		}
	}

	void writeInts(int[] values)
	{
		writeBits(values.length, 32);
		for(int i = 0; i < values.length; ++i)
			writeBits(values[i], 32);
	}

	/**
	 * Appends the low count bits of value, highest first.
	 */
	void writeBits(int value, int count)
	{
		for(int i = count - 1; i >= 0; --i)
		{
			// Bits enter currentByte from the right, highest first: writeBits(5, 3) appends 1, 0,
			// 1.
			currentByte = (currentByte << 1) | ((value >>> i) & 1);
			if(++bitCount == 8)
			{
				bytes.write(currentByte);
				currentByte = 0;
				bitCount = 0;
			}
		}
	}

	/**
	 * Pads the last byte with zeros, writes the bitstream to the file and starts a new one.
	 */
	long writeBitstream(String name) throws IOException
	{
		// Zero bits fill the last byte, leaving currentByte and bitCount at 0 for the next stream.
		while(bitCount != 0)
			writeBits(0, 1);
		FileOutputStream out = new FileOutputStream(name);
		try
		{
			bytes.writeTo(out);
		} finally
		{
			out.close();
		}
		long written = bytes.size();
		bytes.reset();
		return written;
	}

	public boolean browsingDirectories = false;
	public File browseDir;
	int bits;
	int texBits;
	boolean singleBitstream;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	int currentByte;
	int bitCount;
}
