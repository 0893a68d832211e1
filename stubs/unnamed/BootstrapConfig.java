package unnamed;

/** Stand-in for netty's io.netty.bootstrap.BootstrapConfig, whose constructor is package-private, for ClientBootstrap. */
public final class BootstrapConfig extends AbstractBootstrapConfig {
    public BootstrapConfig(ClientBootstrap bootstrap) {
        super(bootstrap);
    }
}
