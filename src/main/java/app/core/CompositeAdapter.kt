/*
 * Different constructors fill the same four untyped slots for unrelated jobs. These jobs are
 * launching a flow, memoized class lookup, a locked keyed view-model cache, annotation-visitor
 * forwarding, class-data lookup, a task continuation and a tree-node callback. Each method casts
 * the slots to the types its own constructor stored. Calling a method on an instance built by
 * another constructor throws at the cast. Nothing records which constructor was used, so the
 * caller must pair them correctly.
 */
package app.core

import descriptors.ClassDescriptor
import descriptors.ClassRequest
import descriptors.ModuleDescriptor
import descriptors.NotFoundClassesFunction
import descriptors.SourceElement

import app.payments.async.Job

import flow.Flows
import flow.TransformingFlow

import android.util.Log

import androidx.appcompat.widget.x1_2
import androidx.lifecycle.Q_2
import androidx.lifecycle.U_2
import androidx.lifecycle.X_2
import androidx.lifecycle.Z_2
import androidx.lifecycle.b0_2

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzaew
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.internal.zzbv
import com.google.firebase.database.core.Path
import com.google.firebase.database.snapshot.Node

import app.http.RequestCoroutine
import app.http.RequestIgnoringLambda
import app.http.NoOpLambda
import app.http.SdkErrorIgnoringLambda

import annotations.AnnotationDescriptor
import classdata.ClassData
import classdata.ClassDataFinder
import constants.AnnotationValue
import constants.ClassLiteralValue
import extras.CreationExtras
import extras.MutableCreationExtras
import kclass.KotlinClass
import locks.LockObject
import metadata.MetadataVersion
import names.ClassId
import names.Name
import proto.ClassProto
import recaptcha.TokenContinuation
import reflection.JvmClassMapping
import scope.ContextScope
import sources.ClassSourceFunction
import storage.MemoizedFunction
import storage.StorageManager
import tree.PathNode
import tree.TreeVisitor
import tree.ValueTree
import visitors.AnnotationArgumentVisitor
import visitors.AnnotationArrayArgumentVisitor

/**
 * Holds four untyped slots whose meaning depends on the constructor used.
 */
@Suppress("UNCHECKED_CAST")
class CompositeAdapter : AnnotationArgumentVisitor, TreeVisitor<Void?, Void?>, ClassDataFinder, Continuation<Any?, Any?> {

    /**
     * Depending on the constructor, holds the flow, storage manager, store, visitor delegate, name
     * resolver or tenant id.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * The last three slots get shared singleton lambdas as defaults; launchIn reads only first.
     */
    constructor(flow: TransformingFlow) {
        this.first = flow
        this.second = RequestIgnoringLambda.INSTANCE
        this.third = NoOpLambda.INSTANCE
        this.fourth = SdkErrorIgnoringLambda.INSTANCE
    }

    constructor(storageManager: StorageManager, module: ModuleDescriptor) {
        this.first = storageManager
        this.second = module
        // Two memoized functions differ only in their integer argument; getOrCreateClass uses only
        // fourth, so equal requests hit its memo.
        this.third = storageManager.createMemoizedFunction(NotFoundClassesFunction(this, 1))
        this.fourth = storageManager.createMemoizedFunction(NotFoundClassesFunction(this, 0))
    }

    constructor(store: b0_2, factory: Z_2, defaultExtras: CreationExtras) {
        this.first = store
        this.second = factory
        this.third = defaultExtras
        // A per-instance lock that getViewModel synchronizes on.
        this.fourth = LockObject(9)
    }

    constructor()

    fun launchIn(scope: ContextScope): Job {
        val coroutine = RequestCoroutine(this, null)
        // Wraps the stored flow with the coroutine bound to this and launches it in scope,
        // returning the resulting job.
        return Flows.launchIn(TransformingFlow(3, first as TransformingFlow, coroutine), scope)
    }

    fun getOrCreateClass(classId: ClassId, typeParametersCount: List<*>): ClassDescriptor {
        val request = ClassRequest(classId, typeParametersCount)
        return (fourth as MemoizedFunction<ClassRequest, ClassDescriptor>).invoke(request)
    }

    fun getViewModel(key: String, modelClass: KotlinClass): X_2 {
        // The whole lookup-or-create runs under the lock, so two callers with one key cannot both
        // create and store a model.
        return synchronized(fourth as LockObject) {
            val store = first as b0_2
            val viewModel = store.a.get(key) as X_2?
            if (modelClass.isInstance(viewModel)) {
                val factory = second as Z_2
                if (factory is U_2) {
                    val model = viewModel!!
                    val lifecycle = factory.d
                    if (lifecycle != null) {
                        // Q_2.a runs only when the factory is a U_2 whose d is non-null, and e
                        // must then be non-null.
                        Q_2.a(model, factory.e!!, lifecycle)
                    }
                }
                viewModel as X_2
            } else {
                // The defaults are wrapped in new extras that also carry the key under Q_2.d, for
                // the factory.
                val extras = MutableCreationExtras(third as CreationExtras)
                extras.set(Q_2.d, key)
                val factory = second as Z_2
                // Each AbstractMethodError falls back to an older factory method: first c with the
                // Java class and extras, then b with the Java class alone.
                val created: X_2 = try {
                    factory.a(modelClass, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.c(JvmClassMapping.getJavaClass(modelClass), extras)
                    } catch (e2: AbstractMethodError) {
                        factory.b(JvmClassMapping.getJavaClass(modelClass))
                    }
                }
                // put replaces any stored model under the key. For example, a key holding a model
                // of another class gets the new one, and a() is called on the old.
                val previous = store.a.put(key, created) as X_2?
                previous?.a()
                created
            }
        }
    }

    /**
     * Calls k on second, then appends an AnnotationValue of fourth's only element to third's list
     * b; single() throws if fourth does not hold exactly one element.
     */
    override fun visitEnd() {
        (second as x1_2).k()
        ((third as com.google.firebase.messaging.o_2).b as ArrayList<Any?>)
            .add(AnnotationValue((fourth as ArrayList<*>).single() as AnnotationDescriptor))
    }

    /**
     * This and the next three visit methods forward their arguments unchanged to first's l, m, n,
     * o and p.
     */
    override fun visitAnnotation(classId: ClassId, name: Name?): AnnotationArgumentVisitor? {
        return (first as x1_2).l(classId, name)
    }

    override fun visitClassLiteral(name: Name?, value: ClassLiteralValue) {
        (first as x1_2).m(name, value)
    }

    override fun visit(name: Name?, value: Any?) {
        (first as x1_2).n(name, value)
    }

    override fun visitEnum(name: Name?, enumClassId: ClassId, enumEntryName: Name) {
        (first as x1_2).o(name, enumClassId, enumEntryName)
    }

    override fun visitArray(name: Name?): AnnotationArrayArgumentVisitor? {
        return (first as x1_2).p(name)
    }

    override fun findClassData(classId: ClassId): ClassData? {
        // An unknown classId returns null before the source function is invoked.
        val classProto = (fourth as LinkedHashMap<ClassId, ClassProto>)[classId] ?: return null
        val source = (third as ClassSourceFunction).invoke(classId) as SourceElement
        val nameResolver = first as NameResolver
        val metadataVersion = second as MetadataVersion
        return ClassData(nameResolver, classProto, metadataVersion, source)
    }

    override fun then(task: Task<Any?>): Any? {
        var result: Task<*> = task
        // Only a failed task whose exception passes zzaew.zzc is retried; checkNotNull throws if a
        // failed task has no exception, and other tasks are returned unchanged.
        if (!task.isSuccessful && zzaew.zzc(Preconditions.checkNotNull(task.exception))) {
            val loggable = Log.isLoggable("RecaptchaCallWrapper", 4)
            val tenantId = first as String?
            if (loggable) {
                Log.i(
                    "RecaptchaCallWrapper",
                    "Invalid token - Refreshing Recaptcha Enterprise config and fetching new token for tenant $tenantId"
                )
            }
            val action = third as RecaptchaAction
            // The refreshed token task from second, chained through fourth, replaces the original
            // task as the result.
            result = (second as zzbv).b(tenantId, true, action).continueWithTask(fourth as TokenContinuation)
        }
        return result
    }

    override fun onNodeValue(relativePath: Path, value: Void?, accumulator: Void?): Void? {
        // Only paths absent from first's tree are collected, pairing third's path extended by
        // relativePath with fourth's child at that path.
        if ((first as ValueTree).find(relativePath) == null) {
            val entry = PathNode((third as Path).child(relativePath), (fourth as Node).getChild(relativePath))
            (second as ArrayList<Any?>).add(entry)
        }
        return null
    }
}
