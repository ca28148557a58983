// The native library Crypto behind Hashing.Native: a fixed table of hash slots, each holding a
// type (the HashType ordinal) and a context. MD5, SHA-1 and SHA-2 use OpenSSL's contexts, whose
// chaining words and bit count come first; SHA3-256 is a Keccak-f[1600] sponge (FIPS 202) whose
// context is the 200-byte state followed by the position in the block.

#define OPENSSL_SUPPRESS_DEPRECATED

#include <jni.h>
#include <openssl/md5.h>
#include <openssl/sha.h>
#include <cstdint>
#include <cstring>

namespace
{
	enum HashType { htMD5, htSHA1, htSHA224, htSHA256, htSHA384, htSHA512, htSHA3_256, htCount };

	const int SLOT_COUNT = 256;
	const int SHA3_RATE = 136;
	const int SHA3_256_SIZE = 32;

	struct Sha3Context
	{
		uint8_t State[200];
		int Position;
	};

	union Context
	{
		MD5_CTX Md5;
		SHA_CTX Sha1;
		SHA256_CTX Sha256;
		SHA512_CTX Sha512;
		Sha3Context Sha3;
	};

	struct Slot
	{
		int Type;
		Context Ctx;
	};

	Slot Slots[SLOT_COUNT];
	bool Used[SLOT_COUNT];

	const int DigestSizes[htCount] = { 16, 20, 28, 32, 48, 64, SHA3_256_SIZE };
	const int ContextSizes[htCount] =
	{
		sizeof(MD5_CTX), sizeof(SHA_CTX), sizeof(SHA256_CTX), sizeof(SHA256_CTX),
		sizeof(SHA512_CTX), sizeof(SHA512_CTX), sizeof(Sha3Context)
	};

	uint64_t Rotate(uint64_t value, int count)
	{
		return count == 0 ? value : (value << count) | (value >> (64 - count));
	}

	/** Keccak-f[1600]: 24 rounds of theta, rho, pi, chi and iota over 25 little-endian lanes. */
	void KeccakF1600(uint8_t* state)
	{
		uint64_t lanes[25];
		uint8_t lfsr = 1;

		for (int i = 0; i < 25; i++)
		{
			lanes[i] = 0;
			for (int j = 0; j < 8; j++)
				lanes[i] |= (uint64_t) state[8 * i + j] << (8 * j);
		}

		for (int round = 0; round < 24; round++)
		{
			uint64_t columns[5];

			for (int x = 0; x < 5; x++)
				columns[x] = lanes[x] ^ lanes[x + 5] ^ lanes[x + 10] ^ lanes[x + 15] ^ lanes[x + 20];

			for (int x = 0; x < 5; x++)
			{
				uint64_t d = columns[(x + 4) % 5] ^ Rotate(columns[(x + 1) % 5], 1);
				for (int y = 0; y < 25; y += 5)
					lanes[y + x] ^= d;
			}

			// rho and pi walk the 24 lanes other than (0, 0) along (x, y) -> (y, 2x + 3y).
			int x = 1, y = 0;
			uint64_t current = lanes[1];

			for (int t = 0; t < 24; t++)
			{
				int nextX = y, nextY = (2 * x + 3 * y) % 5;
				uint64_t next = lanes[nextX + 5 * nextY];

				lanes[nextX + 5 * nextY] = Rotate(current, ((t + 1) * (t + 2) / 2) % 64);
				current = next;
				x = nextX;
				y = nextY;
			}

			for (int row = 0; row < 25; row += 5)
			{
				uint64_t values[5];

				for (int i = 0; i < 5; i++)
					values[i] = lanes[row + i];
				for (int i = 0; i < 5; i++)
					lanes[row + i] = values[i] ^ (~values[(i + 1) % 5] & values[(i + 2) % 5]);
			}

			// iota: the round constant's bits 2^j - 1 come from the LFSR x^8 + x^6 + x^5 + x^4 + 1.
			for (int j = 0; j < 7; j++)
			{
				if (lfsr & 1)
					lanes[0] ^= (uint64_t) 1 << ((1 << j) - 1);
				lfsr = (lfsr & 0x80) ? (uint8_t) ((lfsr << 1) ^ 0x71) : (uint8_t) (lfsr << 1);
			}
		}

		for (int i = 0; i < 25; i++)
			for (int j = 0; j < 8; j++)
				state[8 * i + j] = (uint8_t) (lanes[i] >> (8 * j));
	}

	void Sha3Update(Sha3Context& context, const uint8_t* data, size_t size)
	{
		for (size_t i = 0; i < size; i++)
		{
			context.State[context.Position++] ^= data[i];

			if (context.Position == SHA3_RATE)
			{
				KeccakF1600(context.State);
				context.Position = 0;
			}
		}
	}

	void Sha3Final(uint8_t* out, Sha3Context& context)
	{
		context.State[context.Position] ^= 0x06;
		context.State[SHA3_RATE - 1] ^= 0x80;
		KeccakF1600(context.State);
		memcpy(out, context.State, SHA3_256_SIZE);
	}

	bool Init(int index, int type)
	{
		if (index < 0 || index >= SLOT_COUNT || type < 0 || type >= htCount)
			return false;

		Slot& slot = Slots[index];
		memset(&slot.Ctx, 0, sizeof(Context));
		slot.Type = type;
		Used[index] = true;

		switch (type)
		{
			case htMD5: MD5_Init(&slot.Ctx.Md5); break;
			case htSHA1: SHA1_Init(&slot.Ctx.Sha1); break;
			case htSHA224: SHA224_Init(&slot.Ctx.Sha256); break;
			case htSHA256: SHA256_Init(&slot.Ctx.Sha256); break;
			case htSHA384: SHA384_Init(&slot.Ctx.Sha512); break;
			case htSHA512: SHA512_Init(&slot.Ctx.Sha512); break;
			default: break;
		}

		return true;
	}

	Slot* Find(int index)
	{
		return index >= 0 && index < SLOT_COUNT && Used[index] ? &Slots[index] : nullptr;
	}
}

extern "C"
{
	JNIEXPORT jint JNICALL Java_Hashing_Native_Create(JNIEnv*, jclass, jint hashObjectIndex, jint type)
	{
		return Init(hashObjectIndex, type) ? 0 : 1;
	}

	JNIEXPORT jint JNICALL Java_Hashing_Native_Update(JNIEnv* env, jclass, jint hashObjectIndex, jobject byteBuffer, jint size)
	{
		Slot* slot = Find(hashObjectIndex);
		const uint8_t* data = (const uint8_t*) env->GetDirectBufferAddress(byteBuffer);

		if (slot == nullptr || data == nullptr || size < 0 || size > env->GetDirectBufferCapacity(byteBuffer))
			return 1;

		switch (slot->Type)
		{
			case htMD5: MD5_Update(&slot->Ctx.Md5, data, size); break;
			case htSHA1: SHA1_Update(&slot->Ctx.Sha1, data, size); break;
			case htSHA224: SHA224_Update(&slot->Ctx.Sha256, data, size); break;
			case htSHA256: SHA256_Update(&slot->Ctx.Sha256, data, size); break;
			case htSHA384: SHA384_Update(&slot->Ctx.Sha512, data, size); break;
			case htSHA512: SHA512_Update(&slot->Ctx.Sha512, data, size); break;
			default: Sha3Update(slot->Ctx.Sha3, data, size); break;
		}

		return 0;
	}

	JNIEXPORT jint JNICALL Java_Hashing_Native_Resume(JNIEnv* env, jclass, jint hashObjectIndex, jint type, jbyteArray state, jint bytesCount)
	{
		if (state == nullptr || !Init(hashObjectIndex, type))
			return 1;

		if (bytesCount < 0 || bytesCount > ContextSizes[type] || bytesCount > env->GetArrayLength(state))
			return 1;

		env->GetByteArrayRegion(state, 0, bytesCount, (jbyte*) &Slots[hashObjectIndex].Ctx);
		return 0;
	}

	JNIEXPORT jbyteArray JNICALL Java_Hashing_Native_GetState(JNIEnv* env, jclass, jint hashObjectIndex, jint type, jint size)
	{
		Slot* slot = Find(hashObjectIndex);

		if (slot == nullptr || slot->Type != type || size < 0 || size > ContextSizes[type])
			return nullptr;

		jbyteArray result = env->NewByteArray(size);
		env->SetByteArrayRegion(result, 0, size, (const jbyte*) &slot->Ctx);
		return result;
	}

	JNIEXPORT jbyteArray JNICALL Java_Hashing_Native_GetFinalResult(JNIEnv* env, jclass, jint hashObjectIndex)
	{
		Slot* slot = Find(hashObjectIndex);

		if (slot == nullptr)
			return nullptr;

		uint8_t digest[64];

		switch (slot->Type)
		{
			case htMD5: MD5_Final(digest, &slot->Ctx.Md5); break;
			case htSHA1: SHA1_Final(digest, &slot->Ctx.Sha1); break;
			case htSHA224: SHA224_Final(digest, &slot->Ctx.Sha256); break;
			case htSHA256: SHA256_Final(digest, &slot->Ctx.Sha256); break;
			case htSHA384: SHA384_Final(digest, &slot->Ctx.Sha512); break;
			case htSHA512: SHA512_Final(digest, &slot->Ctx.Sha512); break;
			default: Sha3Final(digest, slot->Ctx.Sha3); break;
		}

		int size = DigestSizes[slot->Type];
		Init(hashObjectIndex, slot->Type);

		jbyteArray result = env->NewByteArray(size);
		env->SetByteArrayRegion(result, 0, size, (const jbyte*) digest);
		return result;
	}
}
