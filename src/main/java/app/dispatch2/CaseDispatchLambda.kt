package app.dispatch2

import android.content.Context

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError

import kotlin.jvm.internal.Lambda

import actions.ActionRequest
import annotations.Annotated
import annotations.AnnotationList
import ignite.service.ApplicationContext
import applications.ApplicationsRequest
import callbacks.IndexedCallback
import app.config.ServiceConnectionClient
import ignite.service.IgniteRequestTask
import commands.ChainStep
import app.session.commands.CommandStatus
import commands.ErrorForwarder
import commands.GetApplicationsParams
import commands.GetInventoryParams
import commands.GetPropertyParams
import commands.PerformActionParams
import connection.RequestContext
import descriptors.AnnotatedDeclaration
import descriptors.ClassDeclaration
import descriptors.ClassKind
import descriptors.Modality
import deserialization.DeserializationComponents
import deserialization.MemberDeserializer
import deserialized.DeserializedClass
import errors.ResolutionError
import holders.CallbackHolder
import impl.ClassConstructor
import impl.FunctionBase
import impl.SyntheticClass
import impl.TypeAliasConstructor
import ignite.install.InstallationResponseHandler
import app.ignite.response.ActionResponseHandler
import app.ignite.response.InstallCallbackAdapter
import app.ignite.response.InstallationErrorNotifier
import app.ignite.response.InstallationErrorNotifier2
import app.ignite.response.TaskInstallerBase
import inventory.InventoryRequest
import javadescriptors.JavaTypeParameterDescriptor
import javadescriptors.LazyJavaClass
import javadescriptors.LazyJavaPackageScope
import javamodel.JavaTypeParameter
import javaresolve.FqNameReference
import lazyjava.JavaComponents
import lazyjava.LazyTypeParameterResolver
import lazyjava.ResolutionContext
import lazyjava.TypeParameterResolver
import lazyvalues.LazyValue
import names.Name
import preferences.PreferencesConfig
import properties.PropertyRequest
import proto.ProtoAnnotation
import proto.ProtoMember
import protonames.NameResolver
import qualifiers.TypeQualifiers
import reflection.FunctionReference
import reflection.ReflectionLambdas
import reflection.SignatureMapper
import reporting.EventReporter
import storage.StorageManager
import support.CommandChain
import support.DataStoreFiles
import support.MissingClasses
import typechecking.CapturedTypeConstructor
import typechecking.TypeRefiner
import typemodel.TypeMarker
import types.LazyType
import types.TypeNode
import types.TypeSubstitutor
import validation.BundleValidator

/**
 * Runs one of several deferred actions, chosen by [caseIndex], on [receiver] with [argument].
 */
class CaseDispatchLambda(
    val caseIndex: Int,
    val receiver: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Parameter order differs from the primary constructor: the installer becomes the receiver and
     * the error becomes the argument.
     */
    constructor(error: AIDLInstallationError, installer: TaskInstallerBase, caseIndex: Int) :
        this(caseIndex, installer, error)

    /**
     * Each branch casts receiver and argument to the types that case expects, so a mismatched pair
     * fails with ClassCastException only when invoked, not when constructed. Every index other
     * than 0 to 27 falls through to the function-reference branch.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            val self = receiver as BuiltInClassFactory
            val containingDeclaration = self.containingDeclarationProvider(self.module)
            // An abstract interface whose only supertype is Any. Members are initialized with an
            // empty constructor set and no primary constructor.
            SyntheticClass(
                containingDeclaration,
                BuiltInClassFactory.CLASS_NAME,
                Modality.ABSTRACT,
                ClassKind.INTERFACE,
                listOf(self.module.builtIns.anyType()),
                argument as StorageManager,
            ).also { syntheticClass ->
                syntheticClass.initializeMembers(ClassMemberScope(argument, syntheticClass), emptySet(), null)
            }
        }
        1 -> {
            val self = receiver as PlatformBuiltIns
            val module = self.builtInsModule()
            val settingsComputation = BuiltInsLambda(self, 0)
            BuiltInsCustomizer(module, argument as StorageManager, settingsComputation)
        }
        2 -> {
            val self = receiver as BuiltInsCustomizer
            val module = self.settings().module
            val classId = BuiltInClassFactory.CLASS_ID
            val ownerModule = self.settings().module
            android.support.v4.media.session.a_2.r(
                module,
                classId,
                MissingClasses(argument as StorageManager, ownerModule),
            ).defaultType()
        }
        3 -> {
            val self = receiver as LazyJavaClass
            val context = self.context
            val hotArgs = context.components as JavaComponents
            // Copies every component field into a new JavaComponents, so the child context holds
            // its own components object with the parent's values.
            val components = JavaComponents(
                hotArgs.storageManager, hotArgs.finder, hotArgs.kotlinClassFinder,
                hotArgs.deserializedDescriptorResolver, hotArgs.signaturePropagator, hotArgs.errorReporter,
                hotArgs.propertyInitializerEvaluator, hotArgs.samConversionResolver, hotArgs.sourceElementFactory,
                hotArgs.moduleClassResolver, hotArgs.packagePartProvider, hotArgs.supertypeLoopChecker,
                hotArgs.lookupTracker, hotArgs.module, hotArgs.reflectionTypes,
                hotArgs.annotationTypeQualifierResolver, hotArgs.signatureEnhancement, hotArgs.javaClassesTracker,
                hotArgs.settings, hotArgs.kotlinTypeChecker, hotArgs.typeEnhancementState,
                hotArgs.javaModuleResolver,
            )
            // The child context reuses the parent's type parameter resolver and lazy qualifiers.
            val childContext = ResolutionContext(
                components,
                context.typeParameterResolver as TypeParameterResolver,
                context.qualifiersDelegate as LazyValue,
            )
            LazyJavaClass(
                childContext,
                self.containingDeclaration(),
                self.javaClassModel,
                argument as ClassDeclaration,
            )
        }
        4 -> {
            val self = receiver as TypeAliasConstructor
            val storageManager = self.storageManager
            val underlyingConstructor = argument as ClassConstructor
            // The same argument is read as both ClassConstructor and FunctionBase, so it must
            // implement both.
            val annotationList = (underlyingConstructor as Annotated).annotations
            val underlyingFunction = argument as FunctionBase
            val kind = underlyingFunction.kind
            val typeAlias = self.typeAlias
            val source = typeAlias.source()
            val result = TypeAliasConstructor(
                storageManager,
                self.typeAlias,
                underlyingConstructor,
                self,
                annotationList,
                kind,
                source,
            )
            // Without a class descriptor no substitutor is built, and the whole case yields null,
            // discarding the constructor created above.
            val substitutor = if (typeAlias.classDescriptor() == null) {
                null
            } else {
                TypeSubstitutor.create(typeAlias.expandedType())
            }
            if (substitutor == null) {
                null
            } else {
                val dispatchReceiver = underlyingFunction.dispatchReceiverParameter?.substitute(substitutor)
                result.initializeSignature(
                    null,
                    dispatchReceiver,
                    underlyingFunction.contextReceiverParameters().map { it.substitute(substitutor) },
                    typeAlias.declaredTypeParameters(),
                    self.valueParameters(),
                    self.returnType!!,
                    Modality.FINAL,
                    typeAlias.visibility,
                )
                // Returned only after its signature has been initialized with the substituted
                // receivers.
                result
            }
        }
        5 -> {
            (receiver as IResponseCallback?)?.onSuccess(argument as Response)
            Unit
        }
        6 -> (receiver as InstallCallbackAdapter).let {
            // Status is set to ERROR before the notifier is handed off, so the listener already
            // reports an error when the notification runs.
            it.completeListener.updateStatus(CommandStatus.ERROR)
            io.sentry.config.a_2.d(InstallationErrorNotifier(argument as AIDLInstallationError, it))
            Unit
        }
        7 -> (receiver as ActionResponseHandler).let {
            // Same ordering as case 6: ERROR status first, then the deferred notification.
            it.commandCompleteListener.updateStatus(CommandStatus.ERROR)
            io.sentry.config.a_2.d(InstallationErrorNotifier2(argument as AIDLInstallationError, it))
            Unit
        }
        8 -> {
            val hotArgs = (receiver as ResolutionContext).components as JavaComponents
            hotArgs.module.builtIns.builtInClassByFqName((argument as FqNameReference).fqName).defaultType()
        }
        // Reading the qualifiers forces their lazy value. These are combined with the
        // declaration's own annotations.
        9 -> {
            val additionalAnnotations = (argument as AnnotatedDeclaration).annotations
            val context = receiver as ResolutionContext
            val hotArgs = context.components as JavaComponents
            hotArgs.annotationTypeQualifierResolver.resolveQualifiers(
                (context.qualifiers as LazyValue).value as TypeQualifiers,
                additionalAnnotations,
            )
        }
        // Same as case 9, except the annotations arrive as a list rather than from a declaration.
        10 -> {
            val context = receiver as ResolutionContext
            val additionalAnnotations = argument as AnnotationList
            val hotArgs = context.components as JavaComponents
            hotArgs.annotationTypeQualifierResolver.resolveQualifiers(
                (context.qualifiers as LazyValue).value as TypeQualifiers,
                additionalAnnotations,
            )
        }
        11 -> JavaTypeParameterDescriptor((receiver as LazyTypeParameterResolver).context, argument as JavaTypeParameter)
        // The disconnect notices stand in IgniteRequestTask (case 13 posts case 12 to the main thread).
        12, 13 -> IgniteRequestTask(caseIndex, receiver, argument).invoke()
        14 -> {
            ((receiver as ResolutionContext).components as JavaComponents).finder
            (argument as LazyJavaPackageScope).packageFragment.fqName
            // No package is found for the name.
            null
        }
        // Mode 0 is Context.MODE_PRIVATE.
        15 -> (receiver as Context).getSharedPreferences(argument as String, 0)
        // The file name is the config name plus ".preferences_pb", for example "settings" gives
        // "settings.preferences_pb".
        16 -> DataStoreFiles.dataStoreFile(
            receiver as Context,
            (argument as PreferencesConfig).name as String + ".preferences_pb",
        )
        17 -> {
            val self = receiver as RequestContext
            val logger = self.logger as com.google.firebase.crashlytics.internal.common.k_2?
            val request = argument as ApplicationsRequest
            val callback = request.callback
            // The callback appears in the log through its string form; nothing is logged when the
            // logger is null.
            logger?.F("[Ignite Svc Cxn API] getApplications($callback)")
            val arguments = request.arguments
            // Arguments are checked before any step is queued, so a rejected bundle never reaches
            // the chain.
            BundleValidator.validate(arguments)
            val chain = CommandChain(5)
            val options = request.options
            // The first run is built with true and the second with false; all other inputs are the
            // same.
            val firstRun = GetApplicationsParams(callback, arguments, options, true)
            val appContext = self.appContext as ApplicationContext
            val connection = self.connection
            // The request runs twice, with the error forwarder between the two runs.
            chain.add(ChainStep(firstRun, appContext, logger, connection, 2))
            chain.add(ChainStep(connection, ErrorForwarder(IndexedCallback(callback, 29))))
            val secondRun = GetApplicationsParams(callback, arguments, options, false)
            chain.add(ChainStep(secondRun, appContext, logger, connection, 2))
            chain.run()
            Unit
        }
        18 -> {
            val self = receiver as RequestContext
            val logger = self.logger as com.google.firebase.crashlytics.internal.common.k_2?
            val request = argument as PropertyRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] getProperty($callback)")
            val arguments = request.arguments
            BundleValidator.validate(arguments)
            val chain = CommandChain(5)
            val propertyName = request.propertyName
            // The property name is converted with toString() separately for each run.
            val firstRun = GetPropertyParams(propertyName.toString(), request.callback, arguments, request.options, true)
            val appContext = self.appContext as ApplicationContext
            val connection = self.connection
            // The step code is the same for both runs of one request type: 2 for applications, 4
            // for property, 3 for inventory and 7 for actions.
            chain.add(ChainStep(firstRun, appContext, logger, connection, 4))
            chain.add(ChainStep(connection, ErrorForwarder(IndexedCallback(callback, 29))))
            val secondRun = GetPropertyParams(propertyName.toString(), request.callback, arguments, request.options, false)
            chain.add(ChainStep(secondRun, appContext, logger, connection, 4))
            chain.run()
            Unit
        }
        19 -> {
            (receiver as InstallationResponseHandler).callback?.onError(argument as InstallationError)
            Unit
        }
        20 -> {
            ((receiver as CallbackHolder).callback as IResponseCallback?)?.onError(argument as InstallationError)
            Unit
        }
        21 -> {
            val self = receiver as RequestContext
            val logger = self.logger as com.google.firebase.crashlytics.internal.common.k_2?
            val request = argument as InventoryRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] getInventory($callback)")
            val arguments = request.arguments
            BundleValidator.validate(arguments)
            val chain = CommandChain(5)
            val options = request.options
            val firstRun = GetInventoryParams(callback, arguments, options, true)
            val appContext = self.appContext as ApplicationContext
            val connection = self.connection
            chain.add(ChainStep(firstRun, appContext, logger, connection, 3))
            chain.add(ChainStep(connection, ErrorForwarder(IndexedCallback(callback, 29))))
            val secondRun = GetInventoryParams(callback, arguments, options, false)
            chain.add(ChainStep(secondRun, appContext, logger, connection, 3))
            chain.run()
            Unit
        }
        22 -> {
            val self = receiver as RequestContext
            val logger = self.logger as com.google.firebase.crashlytics.internal.common.k_2?
            val request = argument as ActionRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] performAction($callback)")
            val chain = CommandChain(5)
            val action = request.action
            val target = request.target
            val arguments = request.arguments
            val firstRun = PerformActionParams(action, target, arguments, callback)
            val appContext = self.appContext as ApplicationContext
            val connection = self.connection
            chain.add(ChainStep(firstRun, appContext, logger, connection, 7))
            chain.add(ChainStep(connection, ErrorForwarder(IndexedCallback(callback, 29))))
            // Unlike the get cases, both perform-action runs use identical parameters, since there
            // is no run flag.
            val secondRun = PerformActionParams(action, target, arguments, callback)
            chain.add(ChainStep(secondRun, appContext, logger, connection, 7))
            chain.run()
            Unit
        }
        23 -> {
            val context = (receiver as MemberDeserializer).context
            (context.components as DeserializationComponents).annotationLoader
                .loadAnnotation(argument as ProtoAnnotation, context.nameResolver as NameResolver)
        }
        24 -> {
            val self = receiver as DeserializedClass
            val annotationLoader = (self.context.components as DeserializationComponents).annotationLoader
            annotationLoader
                .loadMemberAnnotations(self.container, argument as ProtoMember)
                .toList()
        }
        25 -> {
            // The lazy type's computation runs here, so refining forces evaluation of the wrapped
            // type.
            val type = ((argument as LazyType).computation as () -> Any?).invoke() as TypeMarker
            (receiver as TypeRefiner).refineType(type)
        }
        26 -> {
            // Nothing is reported when no reporter instance exists. The flag passed is always
            // true.
            EventReporter.instance?.report(receiver as String, argument as String, true)
            Unit
        }
        27 -> {
            val typeList =
                ((receiver as CapturedTypeConstructor).supertypesLazy as LazyValue).value as List<TypeNode>? ?: emptyList()
            typeList.map { it.refine(argument as TypeRefiner) }
        }
        else -> {
            val self = receiver as FunctionReference
            val container = self.container
            val name = argument as String
            val descriptor = self.signature
            // "<init>" is the JVM name for constructors, so constructors are searched instead of
            // functions with that name.
            val overloads = if (name == "<init>") {
                container.constructorDescriptors().toList()
            } else {
                container.functionsByName(Name.identifier(name))
            }
            val result = overloads.filter { SignatureMapper.mapSignature(it).asString() == descriptor }
            // Exactly one overload must match the JVM descriptor. Zero or several matches both
            // throw, listing every candidate on its own line, or "no members found" when the
            // container has none.
            if (result.size != 1) {
                val candidates = overloads.joinToString("\n", transform = ReflectionLambdas.RENDER_MEMBER)
                throw ResolutionError(
                    "Function '$name' (JVM signature: $descriptor) not resolved in $container:" +
                        if (candidates.isEmpty()) " no members found" else "\n$candidates",
                )
            }
            result.single()
        }
    }
}
