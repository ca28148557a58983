/*
 * JNI bindings to the native Crypto library, which is loaded once when the class is first used;
 * each call addresses an engine by hashObjectIndex.
 */
package Hashing;

import Common.Helper;

import java.nio.ByteBuffer;

class Native
{
	static
	{
		Helper.LoadNativeLibrary("Crypto");
	}


	static native int Create(int hashObjectIndex, int type);

	static native int Update(int hashObjectIndex, ByteBuffer byteBuffer, int size);
	
	static native int Resume(int hashObjectIndex, int type, byte[] state, int bytesCount);
	
	static native byte[] GetState(int hashObjectIndex, int type, int size);

	static native byte[] GetFinalResult(int hashObjectIndex);
}
