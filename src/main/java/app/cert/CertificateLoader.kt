package app.cert

import java.security.cert.Certificate
import java.security.cert.X509Certificate

// kind 0: versions is the peer chain and apps the host name;
// otherwise versions is the TLS session and apps the server address.
class CertificateLoader(
    private val owner: CertificateSource,
    private val versions: Any,
    private val apps: Any,
    private val kind: Int
) : () -> List<Certificate> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): List<Certificate> = when (kind) {
        0 -> {
            // Without a chainCleaner the peer chain passes through unchanged; any entry that is
            // not an X509Certificate throws ClassCastException.
            val certificates = versions as List<Certificate>
            (owner.chainCleaner?.clean(apps as String, certificates) ?: certificates)
                .map { it as X509Certificate }
        }
        else -> {
            // Any kind but 0 needs chainCleaner set, otherwise this throws NullPointerException.
            val cleaner = owner.chainCleaner!!
            val certificates = (versions as TlsSession).peerCertificates
            cleaner.clean((apps as ServerAddress).url.host, certificates)
        }
    }
}
