/*
 * Registers a JVM security provider named AndroidKeyStore that offers a KeyStore and an AES
 * KeyGenerator, both backed by one in-memory map of keys by alias. A key made through KeyGenerator
 * with a KeyGenParameterSpec is put in the map under the spec's keystoreAlias, and the KeyStore
 * then returns it by that alias. The map sits in the companion object, so every Spi and generator
 * instance the JCA creates shares it. Tests call install before any code asks for the key store
 * and uninstall afterwards, which also empties the map.
 */
package app.alvovel.ui

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Robolectric has no AndroidKeyStore, which EncryptedSharedPreferences needs for its master key:
 * this provider keeps the generated AES keys in memory under their aliases.
 */
class TestAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore for tests") {
    init {
        // Each entry maps a service type and algorithm to a class name, and the JCA creates that
        // class by reflection. Spi and AesGenerator are nested, not inner, classes, so they have
        // the public no-argument constructors this needs.
        put("KeyStore.AndroidKeyStore", Spi::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Spi : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No creation time is kept, so a present alias reports the current time on every call.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The aliases are copied to a list first, so the enumeration holds the aliases as they
         * were at the time of the call.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Loading and storing do nothing: keys live only in the shared map, never in a stream.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * Only a KeyGenParameterSpec is accepted; any other parameter spec fails the cast with
         * ClassCastException. The other two init overloads leave spec unchanged.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineGenerateKey(): SecretKey {
            // Generating before an init with a spec throws IllegalStateException.
            val spec = checkNotNull(spec)
            // The key material comes from the JDK's SunJCE AES generator, sized by the spec's
            // keySize (256 gives a 32-byte key). The key is then stored under the spec's alias, so
            // a later KeyStore lookup returns this same key.
            return KeyGenerator.getInstance("AES", "SunJCE").apply { init(spec.keySize) }.generateKey()
                .also { keys[spec.keystoreAlias] = it }
        }
    }

    companion object {
        /**
         * A concurrent map, so calls from several threads can't corrupt it.
         */
        private val keys = java.util.concurrent.ConcurrentHashMap<String, Key>()

        /** Puts this provider in place of any earlier one (another test's class loader may have left its own). */
        fun install() {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(TestAndroidKeyStore())
        }

        /** The provider is JVM-wide: later tests must find no key store, as on Robolectric itself. */
        fun uninstall() {
            Security.removeProvider("AndroidKeyStore")
            // Clearing the keys as well means the next install starts with an empty store.
            keys.clear()
        }
    }
}
