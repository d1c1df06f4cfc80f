package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.Url
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

// The ktor names the forecast fetch uses.
typealias RequestSpec = HttpRequestBuilder
typealias RequestStatement = HttpStatement
typealias RequestUrl = Url

/** The app's one HTTP client, on the engine found on the class path. */
object HttpClients {
    @JvmField
    val shared = HttpClient {
        install(HttpTimeout) {
            // Request and socket timeouts both get 30000 and the connect timeout gets
            // 10000. Each setter checks its value before it is stored.
            val timeout = 30000L
            requestTimeoutMillis = timeout
            val interval = 10000L
            connectTimeoutMillis = interval
            socketTimeoutMillis = timeout
        }
        install(ContentNegotiation) {
            // Registers the JSON converter for application/json, lenient and ignoring unknown
            // keys.
            val json = Json {
                isLenient = true
                ignoreUnknownKeys = true
            }
            json(json, ContentType.Application.Json)
        }
    }
}
