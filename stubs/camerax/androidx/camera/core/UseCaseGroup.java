/* Stand-in for CameraX (androidx.camera), which this registry does not serve: the members PhotoLiveViewfinder calls, over camerax.StillCamera. */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class UseCaseGroup {
    final List<UseCase> useCases;
    final ViewPort viewPort;

    private UseCaseGroup(List<UseCase> useCases, ViewPort viewPort) {
        this.useCases = useCases;
        this.viewPort = viewPort;
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }

    public static final class Builder {
        private final List<UseCase> useCases = new ArrayList<>();
        private ViewPort viewPort;

        public Builder addUseCase(UseCase u) {
            useCases.add(u);
            return this;
        }

        public Builder setViewPort(ViewPort v) {
            viewPort = v;
            return this;
        }

        /**
         * An empty builder gives an empty group here, whereas CameraX's build throws
         * IllegalArgumentException when no use case was added.
         */
        public UseCaseGroup build() {
            return new UseCaseGroup(useCases, viewPort);
        }
    }
}
