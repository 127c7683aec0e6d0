/*
 * Binds every module that an ApplicationComponent exposes into a LightsaberInjector.
 * configureInjector casts its argument to ApplicationComponent and calls each of the component's
 * eight module getters once. For each module it registers one provider per provision method, under
 * KeyRegistry keys key0 through key41 in the order written. Every provider is built from that
 * module instance and the injector. Most of them are wrapped in SingletonProvider, which in
 * Lightsaber keeps the first instance it gets from the wrapped provider; the rest are registered
 * bare. Keys continue at key42 in the Void configurator.
 */
package io.michaelrocks.lightsaber;

import com.bravebex.evry.navigation.NavigationModule;
import com.bravebex.evry.navigation.NavigationModule$MethodProvider$0;
import com.bravebex.evry.navigation.NavigationModule$MethodProvider$1;
import com.bravebex.evry.navigation.NavigationModule$MethodProvider$2;
import com.bravebex.evry.navigation.NavigationModule$MethodProvider$3;
import com.bravebex.flat.di.components.ApplicationComponent;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$0;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$1;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$2;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$3;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$4;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$5;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$6;
import com.bravebex.flat.di.modules.ApplicationConfigurationModule$MethodProvider$7;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$0;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$1;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$10;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$2;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$3;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$4;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$5;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$6;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$7;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$8;
import com.bravebex.flat.di.modules.ApplicationInfrastructureModule$MethodProvider$9;
import com.bravebex.flat.di.modules.NetworkModule;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$0;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$1;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$10;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$2;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$3;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$4;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$5;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$6;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$7;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$8;
import com.bravebex.flat.di.modules.NetworkModule$MethodProvider$9;
import com.bravebex.flat.di.modules.PulseModule;
import com.bravebex.flat.di.modules.PulseModule$MethodProvider$0;
import com.bravebex.flat.di.modules.StorageModule;
import com.bravebex.flat.di.modules.StorageModule$MethodProvider$0;
import com.bravebex.flat.di.modules.StorageModule$MethodProvider$1;
import com.bravebex.flat.di.modules.StorageModule$MethodProvider$2;
import com.bravebex.flat.di.modules.StorageModule$MethodProvider$3;
import com.bravebex.flat.di.modules.StorageModule$MethodProvider$4;
import com.bravebex.flat.di.modules.WebSearchModule;
import com.bravebex.flat.di.modules.WebSearchModule$MethodProvider$0;

import in.bravebex.di.modules.DatabaseModule;
import in.bravebex.di.modules.DatabaseModule$MethodProvider$0;

/**
 * The class has no fields, so one instance can configure any number of injectors, and each call
 * works only on the two arguments it receives.
 */
public class InjectorConfigurator$com$bravebex$flat$di$components$ApplicationComponent implements InjectorConfigurator {
    /**
     * The object must be an ApplicationComponent, otherwise the cast throws ClassCastException
     * before any provider is registered. A null object passes the cast but then throws
     * NullPointerException at the first module getter, which is also before any registration. This
     * method calls only the module getters and the provider constructors, never a provision method
     * itself.
     */
    @Override public void configureInjector(LightsaberInjector injector, Object object) {
        final ApplicationComponent component = (ApplicationComponent) object;

        {
            // Each braced block declares its own final module variable, so the same name can be
            // reused for every module. The getter runs once, and that single module instance is
            // shared by all the providers in the block.
            final ApplicationConfigurationModule module = component.getAppConfigurationModule();
            // key0 is the only ApplicationConfigurationModule binding without a SingletonProvider;
            // key1 to key7 are wrapped. Adding or removing the wrapper on any of them changes
            // whether consumers share one instance or not.
            injector.registerProvider(KeyRegistry.key0, new ApplicationConfigurationModule$MethodProvider$0(module, injector));
            injector.registerProvider(KeyRegistry.key1, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$1(module, injector)));
            injector.registerProvider(KeyRegistry.key2, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$2(module, injector)));
            injector.registerProvider(KeyRegistry.key3, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$3(module, injector)));
            injector.registerProvider(KeyRegistry.key4, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$4(module, injector)));
            injector.registerProvider(KeyRegistry.key5, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$5(module, injector)));
            injector.registerProvider(KeyRegistry.key6, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$6(module, injector)));
            injector.registerProvider(KeyRegistry.key7, new SingletonProvider(new ApplicationConfigurationModule$MethodProvider$7(module, injector)));
        }

        {
            // All eleven infrastructure bindings are singletons. Each key is the provider index
            // plus eight, so MethodProvider$0 maps to key8 and MethodProvider$10 maps to key18.
            final ApplicationInfrastructureModule module = component.getAppInfrastructureModule();
            injector.registerProvider(KeyRegistry.key8, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$0(module, injector)));
            injector.registerProvider(KeyRegistry.key9, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$1(module, injector)));
            injector.registerProvider(KeyRegistry.key10, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$2(module, injector)));
            injector.registerProvider(KeyRegistry.key11, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$3(module, injector)));
            injector.registerProvider(KeyRegistry.key12, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$4(module, injector)));
            injector.registerProvider(KeyRegistry.key13, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$5(module, injector)));
            injector.registerProvider(KeyRegistry.key14, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$6(module, injector)));
            injector.registerProvider(KeyRegistry.key15, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$7(module, injector)));
            injector.registerProvider(KeyRegistry.key16, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$8(module, injector)));
            injector.registerProvider(KeyRegistry.key17, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$9(module, injector)));
            injector.registerProvider(KeyRegistry.key18, new SingletonProvider(new ApplicationInfrastructureModule$MethodProvider$10(module, injector)));
        }

        {
            // NetworkModule's eleven providers split by index, and each key is the index plus 19.
            // MethodProvider$0 to $4 (key19 to key23) are bare, while $5 to $10 (key24 to key29)
            // are wrapped in SingletonProvider.
            final NetworkModule module = component.getNetworkModule();
            injector.registerProvider(KeyRegistry.key19, new NetworkModule$MethodProvider$0(module, injector));
            injector.registerProvider(KeyRegistry.key20, new NetworkModule$MethodProvider$1(module, injector));
            injector.registerProvider(KeyRegistry.key21, new NetworkModule$MethodProvider$2(module, injector));
            injector.registerProvider(KeyRegistry.key22, new NetworkModule$MethodProvider$3(module, injector));
            injector.registerProvider(KeyRegistry.key23, new NetworkModule$MethodProvider$4(module, injector));
            injector.registerProvider(KeyRegistry.key24, new SingletonProvider(new NetworkModule$MethodProvider$5(module, injector)));
            injector.registerProvider(KeyRegistry.key25, new SingletonProvider(new NetworkModule$MethodProvider$6(module, injector)));
            injector.registerProvider(KeyRegistry.key26, new SingletonProvider(new NetworkModule$MethodProvider$7(module, injector)));
            injector.registerProvider(KeyRegistry.key27, new SingletonProvider(new NetworkModule$MethodProvider$8(module, injector)));
            injector.registerProvider(KeyRegistry.key28, new SingletonProvider(new NetworkModule$MethodProvider$9(module, injector)));
            injector.registerProvider(KeyRegistry.key29, new SingletonProvider(new NetworkModule$MethodProvider$10(module, injector)));
        }

        {
            // StorageModule takes key30 to key34. Its first two providers are singletons and the
            // last three, $2 to $4 at key32 to key34, are bare, which is the reverse of
            // NetworkModule's split.
            final StorageModule module = component.getStoragekModule();
            injector.registerProvider(KeyRegistry.key30, new SingletonProvider(new StorageModule$MethodProvider$0(module, injector)));
            injector.registerProvider(KeyRegistry.key31, new SingletonProvider(new StorageModule$MethodProvider$1(module, injector)));
            injector.registerProvider(KeyRegistry.key32, new StorageModule$MethodProvider$2(module, injector));
            injector.registerProvider(KeyRegistry.key33, new StorageModule$MethodProvider$3(module, injector));
            injector.registerProvider(KeyRegistry.key34, new StorageModule$MethodProvider$4(module, injector));
        }

        {
            // WebSearchModule contributes one bare binding, key35.
            final WebSearchModule module = component.getWebSearchModule();
            injector.registerProvider(KeyRegistry.key35, new WebSearchModule$MethodProvider$0(module, injector));
        }

        {
            // PulseModule also contributes a single bare binding, key36.
            final PulseModule module = component.getPulseModule();
            injector.registerProvider(KeyRegistry.key36, new PulseModule$MethodProvider$0(module, injector));
        }

        {
            // The four NavigationModule bindings, key37 to key40, are all singletons. This module
            // comes from the com.bravebex.evry package, not from the flat.di modules used above.
            final NavigationModule module = component.getNavigationModule();
            injector.registerProvider(KeyRegistry.key37, new SingletonProvider(new NavigationModule$MethodProvider$0(module, injector)));
            injector.registerProvider(KeyRegistry.key38, new SingletonProvider(new NavigationModule$MethodProvider$1(module, injector)));
            injector.registerProvider(KeyRegistry.key39, new SingletonProvider(new NavigationModule$MethodProvider$2(module, injector)));
            injector.registerProvider(KeyRegistry.key40, new SingletonProvider(new NavigationModule$MethodProvider$3(module, injector)));
        }

        {
            // DatabaseModule, from in.bravebex, supplies the last binding here: key41, as a
            // singleton. Nothing in this method catches exceptions, so if a getter or provider
            // constructor throws partway through, the registrations made before it stay in the
            // injector.
            final DatabaseModule module = component.getDatabaseModule();
            injector.registerProvider(KeyRegistry.key41, new SingletonProvider(new DatabaseModule$MethodProvider$0(module, injector)));
        }
    }
}
