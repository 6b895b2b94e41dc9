/*
 * Builds a certificate list in one of two modes, chosen by a.
 */
package w3

import java.security.cert.Certificate
import java.security.cert.X509Certificate

class f_2(
    private val d: g_2, private val e: Any, private val f: Any, private val a: Int
) : () -> List<Certificate> {
    override fun invoke(): List<Certificate> = a()

    /**
     * Mode 0 reads e as the chain and f as a String. If d.b is set, its G result replaces the
     * chain unless that result is null, and every entry is cast to X509Certificate.
     */
    fun a(): List<Certificate> = when (a) {
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val rawChain = e as List<Certificate>
            var certs = rawChain
            d.b?.let {
                certs = it.G(f as String, rawChain) ?: certs
            }
            certs.map { it as X509Certificate }
        }
        else -> {
            // Any other mode requires d.b to be non-null. It takes certificates from e's a() and
            // the string from f's i.d.
            val ext = d.b!!
            val certs = (e as p_2).a()
            ext.G((f as a_2).i.d, certs)
        }
    }
}
