package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.Url

// The ktor names the forecast fetch uses.
typealias RequestSpec = HttpRequestBuilder
typealias RequestStatement = HttpStatement
typealias RequestUrl = Url

/** The app's one HTTP client, on the engine found on the class path, set up by RequestTaskHandler kinds 14 to 16. */
object HttpClients {
    @JvmField
    val shared = HttpClient {
        install(HttpTimeout, RequestTaskHandler(14))
        install(ContentNegotiation, RequestTaskHandler(15))
    }
}
