/*
 * Maps 2D float coordinates inside a box to integer codes of a given bit count and back. A
 * constructor either takes the box directly or finds it from interleaved x,y pairs, then calls
 * SetupQuantizer to derive one scale from the larger side, so both axes share the same step.
 * EnQuantize and DeQuantize convert single pairs or interleaved arrays. GetCorrector and
 * AddCorrector turn code differences into wrapped residuals and back, using each axis's code
 * range. SetupQuantizer must run again whenever the box fields change, since every conversion
 * reads the values it computes.
 */
package custom_nodes;

public class TexcoordQuantizer  {
	public TexcoordQuantizer(int iBits, float[] afBox)  {
		m_iBits = iBits;
		m_afMin[0] = afBox[0];
		m_afMin[1] = afBox[1];
		m_afMax[0] = afBox[2];
		m_afMax[1] = afBox[3];
		SetupQuantizer();
	}
	/**
	 * Reads iCount interleaved x,y pairs, so afData needs 2*iCount entries; iCount must be at
	 * least 1, because pair 0 seeds both min and max. The else-if is enough because min never
	 * exceeds max, so a value below min cannot also be above max.
	 */
	public TexcoordQuantizer(int iBits, float[] afData, int iCount)  {
		 m_iBits = iBits;
		 m_afMin[0] = afData[0];
		 m_afMin[1] = afData[1];
		 m_afMax[0] = afData[0];
		 m_afMax[1] = afData[1];
		 for (int i = 1; i < iCount; i++)  {
		 if (afData[2*i] < m_afMin[0])  {
			 m_afMin[0] = afData[2*i];
		 }
		 else if (afData[2*i] > m_afMax[0])  {
			 m_afMax[0] = afData[2*i];
		 }
		 if (afData[2*i+1] < m_afMin[1])  {
			 m_afMin[1] = afData[2*i+1];
		 }
		 else if (afData[2*i+1] > m_afMax[1])  {
			 m_afMax[1] = afData[2*i+1];
		 }
	 	}
		 SetupQuantizer();
	}
	public float[] GetBox() {
		 float[] afBox = new float[4];
		 afBox[0] = m_afMin[0];
		 afBox[1] = m_afMin[1];
		 afBox[2] = m_afMax[0];
		 afBox[3] = m_afMax[1];
		 return afBox;
	}
	public int GetBits() {
		 return m_iBits;
	}
	public void SetupQuantizer()  {
		 // The number of codes is
		 // (1 << iBits) - 2 = (1 << iBits) - 1 - 1
		 int iCodes = (1 << m_iBits) - 2;
		 // Example with iBits 8 and a 2 by 1 box: iCodes is 254 and the multiplier is 127. Max
		 // codes are 254 for x and 127 for y, and ranges are 255 and 128. The corrector windows
		 // are -127..127 for x and -64..63 for y.
		 float fXDelta = m_afMax[0] - m_afMin[0];
		 float fYDelta = m_afMax[1] - m_afMin[1];
		 float fMaxDelta;
		 // The longer side spans all iCodes, and the shorter one gets proportionally fewer codes
		 // at the same step.
		 if (fXDelta > fYDelta)  {
			 fMaxDelta = fXDelta;
		 }
		 else  {
			 fMaxDelta = fYDelta;
		 }
		 if (fMaxDelta > 0.0f)  {
		// real-to-integer quantization
			 m_fEnQuantizeMultiplier = iCodes/fMaxDelta;
		// integer-to-real dequantization
			 m_fDeQuantizeMultiplier = fMaxDelta/iCodes;
			 m_aiMinCode[0] = 0;
			 m_aiMinCode[1] = 0;
			 m_aiMaxCode[0] = (int)(fXDelta*m_fEnQuantizeMultiplier + 0.5f);
			 m_aiMaxCode[1] = (int)(fYDelta*m_fEnQuantizeMultiplier + 0.5f);
			 m_aiRangeCode[0] = m_aiMaxCode[0] - m_aiMinCode[0] + 1;
			 m_aiRangeCode[1] = m_aiMaxCode[1] - m_aiMinCode[1] + 1;
			 // Shifts the code range to centre it on zero, so signed residuals fit a window
			 // exactly rangeCode values wide.
			 m_aiMinCorrector[0] = m_aiMinCode[0] - m_aiRangeCode[0]/2;
			 m_aiMinCorrector[1] = m_aiMinCode[1] - m_aiRangeCode[1]/2;
			 m_aiMaxCorrector[0] = m_aiMaxCode[0] - m_aiRangeCode[0]/2;
			 m_aiMaxCorrector[1] = m_aiMaxCode[1] - m_aiRangeCode[1]/2;
		}
		 else  {
		// degenerate quantization boxes
			 m_fEnQuantizeMultiplier = 1.0f;
			 m_fDeQuantizeMultiplier = 1.0f;
			 m_aiMinCode[0] = 0;
			 m_aiMinCode[1] = 0;
			 m_aiMaxCode[0] = 0;
			 m_aiMaxCode[1] = 0;
			 m_aiRangeCode[0] = 0;
			 m_aiRangeCode[1] = 0;
			 m_aiMinCorrector[0] = 0;
			 m_aiMinCorrector[1] = 0;
			 m_aiMaxCorrector[0] = 0;
			 m_aiMaxCorrector[1] = 0;
		}
	}
	/**
	 * Rounds to the nearest code by adding 0.5 before truncating; with multiplier 127, an offset
	 * of 0.5 gives 63.5 + 0.5, which becomes 64.
	 */
	public void EnQuantize(float[] afSrc, int[] aiDst)  {
		 aiDst[0] = (int)(m_fEnQuantizeMultiplier*(afSrc[0] - m_afMin[0]) +
		 0.5f);
		 aiDst[1] = (int)(m_fEnQuantizeMultiplier*(afSrc[1] - m_afMin[1]) +
		 0.5f);
	}
	public void EnQuantize(float[] afSrc, int[] aiDst, int iCount)  {
		 for (int i = 0; i < iCount; i++)  {
			 aiDst[2*i] = (int)(m_fEnQuantizeMultiplier*(afSrc[2*i] - m_afMin[0]) +
			 0.5f);
			 aiDst[2*i+1] = (int)(m_fEnQuantizeMultiplier*(afSrc[2*i+1] - m_afMin[1]) +
			 0.5f);
		 }
	}
	/**
	 * Code 64 maps back to min + 64/127, about min + 0.504, so error stays within half a step.
	 */
	public void DeQuantize(int[] aiSrc, float[] afDst)	{
		 afDst[0] = m_fDeQuantizeMultiplier*aiSrc[0] + m_afMin[0];
		 afDst[1] = m_fDeQuantizeMultiplier*aiSrc[1] + m_afMin[1];
	}
	public void DeQuantize(int[] aiSrc, float[] afDst, int iCount)	{
		 for (int i = 0; i < iCount; i++)  {
			 afDst[2*i] = m_fDeQuantizeMultiplier*aiSrc[2*i] + m_afMin[0];
			 afDst[2*i+1] = m_fDeQuantizeMultiplier*aiSrc[2*i+1] +
			 m_afMin[1];
		 }
	}
	/**
	 * Each element is read before the same index is written, so afSrc and afDst may be the same
	 * array.
	 */
	public void EnDeQuantize(float[] afSrc, float[] afDst, int iCount)  {
		int value;
	    for (int i = 0; i < iCount; i++)  {
	            value = (int)(m_fEnQuantizeMultiplier*(afSrc[2*i] -
	            m_afMin[0]) + 0.5f);
	            afDst[2*i] = m_fDeQuantizeMultiplier*value + m_afMin[0];
	            value = (int)(m_fEnQuantizeMultiplier*(afSrc[2*i+1] -
	            m_afMin[1]) + 0.5f);
	            afDst[2*i+1] = m_fDeQuantizeMultiplier*value + m_afMin[1];
	    }
	}
	/**
	 * Limits each code to 0..maxCode; for example, an x code of 260 becomes 254.
	 */
	public void Clamp(int[] aiCode)  {
		 aiCode[0] = Clamp(aiCode[0],m_aiMinCode[0],m_aiMaxCode[0]);
		 aiCode[1] = Clamp(aiCode[1],m_aiMinCode[1],m_aiMaxCode[1]);
	}
	/**
	 * The residual is from minus to, or from alone when to is null, wrapped into the corrector
	 * window. For example, 210 - 10 = 200 becomes 200 - 255 = -55.
	 */
	public void GetCorrector(int[] aiToQuantized, int[] aiFromQuantized,
			    int[] aiCorrector)  {
		 if (aiToQuantized == null)  {
			 	int iValue = aiFromQuantized[0];
			 	aiCorrector[0] =
		 		Wrap(iValue,m_aiMinCorrector[0],m_aiMaxCorrector[0],m_aiRangeCode[0]);
		 		iValue = aiFromQuantized[1];
		 		aiCorrector[1] =
		 		Wrap(iValue,m_aiMinCorrector[1],m_aiMaxCorrector[1],m_aiRangeCode[1]);
		 }
		 else  {
			 int iDiff = aiFromQuantized[0] - aiToQuantized[0];
			 aiCorrector[0] =
			 Wrap(iDiff,m_aiMinCorrector[0],m_aiMaxCorrector[0],m_aiRangeCode[0]);
			 iDiff = aiFromQuantized[1] - aiToQuantized[1];
			 aiCorrector[1] =
			 Wrap(iDiff,m_aiMinCorrector[1],m_aiMaxCorrector[1],m_aiRangeCode[1]);
		}
	}
	/**
	 * Undoes GetCorrector and writes into the third array: 10 + (-55) = -45 wraps back to 210
	 * within 0..maxCode.
	 */
	public void AddCorrector(int[] aiToQuantized, int[] aiFromQuantized,
			int[] aiCorrector)  {
		 if (aiToQuantized == null)  {
		 	int iValue = aiFromQuantized[0];
			aiCorrector[0] =
				Wrap(iValue,m_aiMinCode[0],m_aiMaxCode[0],m_aiRangeCode[0]);
			iValue = aiFromQuantized[1];
		 	aiCorrector[1] =
		 		Wrap(iValue,m_aiMinCode[1],m_aiMaxCode[1],m_aiRangeCode[1]);
		 }
		 else  {
			 int iValue = aiToQuantized[0] + aiFromQuantized[0];
			 aiCorrector[0] =
			 Wrap(iValue,m_aiMinCode[0],m_aiMaxCode[0],m_aiRangeCode[0]);
			 iValue = aiToQuantized[1] + aiFromQuantized[1];
			 aiCorrector[1] =
			 Wrap(iValue,m_aiMinCode[1],m_aiMaxCode[1],m_aiRangeCode[1]);
		 }
	}
	  // private helper functions
	  private int Clamp(int iValue, int iMin, int iMax)      {
	    if (iValue <= iMin)         {
	      iValue = iMin;
	    }
	    else if (iValue >= iMax)         {
	      iValue = iMax;
	    }
	    return iValue;
	  }
	  /**
	   * Adds or subtracts iRange until the value lies in iMin..iMax; one step suffices when the
	   * input lies within one range of the window.
	   */
	  private int Wrap(int iTmp, int iMin, int iMax, int iRange)      {
	    while (iTmp < iMin)      {
	        iTmp += iRange;
	    }
	    while (iTmp > iMax)      {
	      iTmp -= iRange;
	    }
	    return iTmp;
	  }
	  
	  /**
	   * Per-axis arrays hold index 0 for x and index 1 for y; all of them are filled by
	   * SetupQuantizer, except the box bounds, which the constructors set.
	   */
	  int m_iBits;
	  int[] m_aiMinCode = new int[2];
	  int[] m_aiMaxCode = new int[2];
	  int[] m_aiRangeCode = new int[2];
	  int[] m_aiMinCorrector = new int[2];
	  int[] m_aiMaxCorrector = new int[2];
	  float[] m_afMin = new float[2];
	  float[] m_afMax = new float[2];
	  float m_fEnQuantizeMultiplier, m_fDeQuantizeMultiplier;

}
