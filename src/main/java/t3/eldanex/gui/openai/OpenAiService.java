/*
 * Reads the provider-specific request settings once at construction through OpenAiServiceFactory,
 * then builds an OpenAIClient when initClient is called. The stored key becomes an Azure or a
 * plain key credential, and the HTTP client is a Netty client that trusts the certificates of the
 * application's default certificate provider and optionally uses a resolved proxy. complete sends
 * chat messages with the configured model and temperature. The client stays null until initClient
 * runs without a policy block and with a non-empty key, so complete and getClient depend on that
 * call order.
 */
package t3.eldanex.gui.openai;

import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpClient;
import com.azure.core.http.ProxyOptions;
import com.azure.core.http.netty.NettyAsyncHttpClientBuilder;
import com.azure.core.util.Configuration;
import com.google.common.base.Strings;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.resolver.DefaultAddressResolverGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.auth.proxy.AzureProxyResolver;
import t3.common.lic2.KeyPairUtils;
import t3.eldanex.gui.aihelper.model.AiRequestConfig;
import t3.utils.certs.providers.CertificateProviders;
import t3.utils.features.PolicyReader;
import app.utils.settings.AppProperties;

/**
 * Wrapper around {@link com.azure.ai.openai.OpenAIClient}. Gathers all OpenAI-related configuration
 * in one place and initializes the required client.
 * <p>
 * Supports both Azure OpenAI and OpenAI Cloud variants.
 */
@SuppressWarnings("unused")
public class OpenAiService {
    private final AiRequestConfig settings;
    /**
     * Null until createClient builds it; an empty key or a policy block leaves it unchanged.
     */
    private OpenAIClient client;

    public OpenAiService(AppProperties properties) {
        this.settings = OpenAiServiceFactory.create(properties);
    }

    /**
     * && binds tighter than ||, so a stored key is always required, while the endpoint and the
     * model name are required only for Azure.
     */
    public boolean isConfigured() {
        return settings.getSettings().hasPassword() &&
               (!settings.isAzure() ||
                !Strings.isNullOrEmpty(settings.getEndpoint()) && !Strings.isNullOrEmpty(settings.getModelName()));
    }

    /**
     * Initializes and stores the OpenAI SDK client, unless the AI helper
     * configuration is disabled by policy.
     */
    public void initClient() {
        if (PolicyReader.isAiHelperConfigurationDisabled()) {
            return;
        }
        // The resolved proxy may be null, in which case buildHttpClient uses no proxy
        // configuration at all.
        ProxyOptions proxy = new AzureProxyResolver().resolve();
        createClient(proxy);
    }

    private void createClient(ProxyOptions proxy) {
        // The key arrives as a char array in this callback; when it is null or empty, no client is
        // built.
        settings.getSettings().useChars(keyToUse -> {
            if (keyToUse == null || keyToUse.length == 0) {
                return;
            }

            String keyAsString = new String(keyToUse);
            if (!keyAsString.isEmpty()) {
                OpenAIClientBuilder openAIClientBuilder = new OpenAIClientBuilder()
                        .credential(settings.isAzure() ?
                                new AzureKeyCredential(keyAsString)
                                : new KeyCredential(keyAsString));
                applyHttpClient(openAIClientBuilder, proxy);

                // The endpoint is set only for Azure; for the other provider the builder keeps its
                // default endpoint.
                if (settings.isAzure() && settings.getEndpoint() != null) {
                    openAIClientBuilder.endpoint(settings.getEndpoint());
                }
                client = openAIClientBuilder.buildClient();
            }
        });
    }

    private void applyHttpClient(OpenAIClientBuilder openAIClientBuilder, ProxyOptions proxy) {
        openAIClientBuilder.httpClient(buildHttpClient(proxy));
    }

    public ChatCompletions complete(List<ChatRequestMessage> messages) {
        // A one-element array lets the lambda hand the key out, since a lambda cannot assign a
        // local variable. client must already have been built by initClient, because it is used
        // directly below.
        final String[] key = {null};
        settings.getSettings().useChars(keyToUse -> key[0] = new String(keyToUse));
        if (key[0].isEmpty()) {
            return null;
        }
        var chatCompletionsOptions = new ChatCompletionsOptions(messages).setTemperature(settings.getTemperature());
        return client.getChatCompletions(settings.getModelName(), chatCompletionsOptions);
    }

    private HttpClient buildHttpClient(ProxyOptions proxy) {
        try {
            // Only X.509 certificates from the provider are converted to PEM, and that PEM text
            // becomes the sole trust source of the TLS context.
            String pemCerts = toPemCertificates(CertificateProviders.defaultProvider.getCertificates());

            SslContext sslContext = SslContextBuilder.forClient()
                    .trustManager(new ByteArrayInputStream(pemCerts.getBytes(StandardCharsets.UTF_8)))
                    .build();

            var nettyClient = reactor.netty.http.client.HttpClient.create()
                    .resolver(DefaultAddressResolverGroup.INSTANCE)
                    .secure(spec -> spec.sslContext(sslContext));

            var builder = new NettyAsyncHttpClientBuilder(nettyClient);
            if (null != proxy) {
                builder.proxy(proxy);
            } else {
                // Without a proxy, Configuration.NONE keeps the builder from reading proxy
                // settings from the global environment.
                builder.configuration(Configuration.NONE);
            }
            return builder.build();
        } catch (Exception e) {
            Logger.error(e, "Failed to build HttpClient for OpenAI with system certs");
            throw new RuntimeException("SSL configuration failed", e);
        }
    }

    private String toPemCertificates(List<Certificate> trustedCert) throws IOException {
        List<X509Certificate> x509Certs = new ArrayList<>();
        for (Certificate cert : trustedCert) {
            if (cert instanceof X509Certificate) {
                x509Certs.add((X509Certificate) cert);
            }
        }
        return KeyPairUtils.printInPemFormat(x509Certs);
    }

    /**
     * Returns the configured client, or null if it has not been initialized.
     *
     * @return OpenAI Java SDK client.
     */
    public OpenAIClient getClient() {
        return client;
    }
}
