/*
 * Stand-in for the native library of IxteDex: the solver engine itself cannot be had here.
 * It is not the engine. It implements the natives of IxteDexJNI that the Java classes call, with
 * the model held in memory and solved by a plain randomized local search, so that the Java API
 * runs: phases, statistics, callbacks, native functions, list decisions, an inconsistency
 * analysis, and save and load as text. It checks no licence.
 */
#include <jni.h>
#include <limits.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>
#include <time.h>
#include "ixtedex_IxteDexJNI.h"

/* Defines the JNI function of the native IxteDexJNI.name, written with each _ of the name as _1. */
#define JNI(type, name, ...) JNIEXPORT type JNICALL Java_ixtedex_IxteDexJNI_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define SOLVER Solver *s = (Solver *)(intptr_t)handle
/* True, after raising an Api error through the exception hook, when the condition holds. */
#define REFUSE(condition, ...) ((condition) && (raise_error(ERROR_API, __FILE__, __LINE__, __func__, __VA_ARGS__), 1))
#define BAD_INDEX(i, n, what) REFUSE((i) < 0 || (i) >= (n), "%s %d out of range", what, (int)(i))
#define BAD_EXPR(i) BAD_INDEX(i, s->nexprs, "expression")
#define CLOSED REFUSE(s->closed, "the model is closed")
#define RUNNING REFUSE(s->running, "the solver is running")

/* The numbering of the Java enums. */
enum { STATE_MODELING, STATE_RUNNING, STATE_STOPPED };
enum { ERROR_API, ERROR_FILE };
enum { PHASE_STARTED, PHASE_ENDED, DISPLAYS, TIME_TICKS, ITERATION_TICKS };
enum { INCONSISTENT, INFEASIBLE, FEASIBLE, OPTIMAL };
enum { MINIMIZE, MAXIMIZE };
enum { OP_BOOL, OP_FLOAT, OP_CONST, OP_SUM, OP_SUB, OP_PROD, OP_MAX, OP_MIN, OP_EQ, OP_NEQ, OP_GEQ, OP_LEQ, OP_GT, OP_LT,
	OP_IF, OP_NOT, OP_AND, OP_OR, OP_XOR, OP_ABS, OP_DIV, OP_MOD, OP_ARRAY, OP_AT, OP_INT, OP_LIST, OP_COUNT,
	OP_NATIVE_FUNCTION, OP_CALL, NB_OPERATORS };
static const char *operator_names[] = { "bool", "float", "const", "sum", "sub", "prod", "max", "min", "eq", "neq", "geq",
	"leq", "gt", "lt", "if", "not", "and", "or", "xor", "abs", "div", "mod", "array", "at", "int", "list", "count",
	"nativeFunction", "call" };
enum { T_BOOL, T_INT, T_DOUBLE, T_ARRAY, T_COLLECTION, T_FUNCTION };
static const char *type_names[] = { "bool", "int", "double", "array", "collection", "function" };
static const char *status_names[] = { "Inconsistent", "Infeasible", "Feasible", "Optimal" };

/* A hook reference: global references to the IxteDex object (or class) and the user's object. */
typedef struct { jobject solver; jobject object; } Hook;
typedef void (*ExceptionHook)(Hook *, int, const char *, const char *, const char *, int);
typedef void (*CallbackHook)(Hook *, int);
typedef struct { int size; int *types; double *values; } Buffer;
typedef double (*FunctionHook)(Hook *, Buffer *);

typedef struct
{
	int op, is_double, nops, nitems;
	int *ops, *items;
	long long ival;
	double value, cache;
	unsigned stamp;
	char *name;
	void *function;
	Hook *hook;
} Expr;
typedef struct { int expr, direction, bounded; double bound; } Objective;
typedef struct { double time; long long iterations, accepted, improving, rejected, infeasible; } Stats;
typedef struct { int time_limit, objective, enabled; long long iteration_limit; Stats stats; } Phase;
typedef struct { int type; void *function; Hook *hook; } Callback;
typedef struct { char *key, *text; int value, has_value; } Advanced;

typedef struct
{
	Expr *exprs;
	int nexprs, *constraints, nconstraints, nobjectives, nphases, ncallbacks, nadvanced, *causes, ncauses;
	Objective *objectives;
	Phase *phases;
	Callback *callbacks;
	Advanced *advanced;
	int closed, running, inconsistent, aborted, undefined, *decisions, ndecisions;
	Stats *current;
	volatile int stopped;
	int seed, threads, annealing, verbosity, display_time, tick_time;
	long long tick_iterations;
	char *log_file;
	Stats stats;
	unsigned stamp;
	unsigned long long random;
	double start, next_tick, next_display;
} Solver;

static JavaVM *java_vm;
static jmethodID exception_method, callback_method, function_method;
static ExceptionHook error_hook;
static Hook *error_reference;
static char *license_path, *license_content;

static JNIEnv *java_env(void)
{
	JNIEnv *env;
	(*java_vm)->GetEnv(java_vm, (void **)&env, JNI_VERSION_1_6);
	return env;
}

/* Raises an error through the exception hook, with the name of the native in IxteDexJNI. */
static void raise_error(int code, const char *file, int line, const char *function, const char *format, ...)
{
	char message[512];
	char name[128], *p = name;
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	for (function += strncmp(function, "Java_ixtedex_IxteDexJNI_", 24) ? 0 : 24; *function && p < name + 127; function++)
		if ((*p++ = *function) == '_' && function[1] == '1')
			function++;
	*p = 0;
	if (error_hook)
		error_hook(error_reference, code, message, file, name, line);
}

static void exception_hook(Hook *hook, int code, const char *message, const char *file, const char *function, int line)
{
	JNIEnv *env = java_env();
	(*env)->CallStaticVoidMethod(env, hook->object, exception_method, code, (*env)->NewStringUTF(env, message),
		(*env)->NewStringUTF(env, file), (*env)->NewStringUTF(env, function), line);
}

static void callback_hook(Hook *hook, int type)
{
	JNIEnv *env = java_env();
	(*env)->CallVoidMethod(env, hook->solver, callback_method, type, hook->object);
}

static double function_hook(Hook *hook, Buffer *buffer)
{
	JNIEnv *env = java_env();
	return (*env)->CallDoubleMethod(env, hook->solver, function_method, (jlong)(intptr_t)buffer, hook->object);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	java_vm = vm;
	return JNI_VERSION_1_6;
}

/* Makes a hook reference; the methods that the hooks call are looked up on the IxteDex class. */
static jlong new_hook(JNIEnv *env, jobject solver, jobject object)
{
	Hook *hook = malloc(sizeof(Hook));
	jclass ixtedex = solver ? (*env)->GetObjectClass(env, solver) : object;
	exception_method = (*env)->GetStaticMethodID(env, ixtedex, "exceptionHook",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
	callback_method = (*env)->GetMethodID(env, ixtedex, "callbackHook", "(ILixtedex/LSCallback;)V");
	function_method = (*env)->GetMethodID(env, ixtedex, "nativeFunctionHook", "(JLixtedex/LSNativeFunction;)D");
	hook->solver = solver ? (*env)->NewGlobalRef(env, solver) : NULL;
	hook->object = (*env)->NewGlobalRef(env, object);
	return (jlong)(intptr_t)hook;
}

JNI(void, delete_1java_1hook, jlong reference)
{
	Hook *hook = (Hook *)(intptr_t)reference;
	if (hook->solver)
		(*env)->DeleteGlobalRef(env, hook->solver);
	(*env)->DeleteGlobalRef(env, hook->object);
	free(hook);
}

JNI(jlong, get_1java_1exception_1hook_1ptr) { return (jlong)(intptr_t)exception_hook; }
JNI(jlong, create_1java_1exception_1hook) { return new_hook(env, NULL, (*env)->FindClass(env, "ixtedex/IxteDex")); }
JNI(jlong, get_1java_1callback_1hook_1ptr) { return (jlong)(intptr_t)callback_hook; }
JNI(jlong, create_1java_1callback_1hook, jobject solver, jobject callback) { return new_hook(env, solver, callback); }
JNI(jlong, get_1java_1native_1function_1hook_1ptr) { return (jlong)(intptr_t)function_hook; }
JNI(jlong, create_1java_1native_1function_1hook, jobject solver, jobject function) { return new_hook(env, solver, function); }

JNI(void, set_1exception_1callback, jlong pointer, jlong reference)
{
	error_hook = (ExceptionHook)(intptr_t)pointer;
	error_reference = (Hook *)(intptr_t)reference;
}

/* Strings: a growing text, and the StringBuilders of the Java side. */
typedef struct { char *chars; size_t length; } Text;

static void add(Text *text, const char *format, ...)
{
	va_list args;
	va_start(args, format);
	int n = vsnprintf(NULL, 0, format, args);
	va_end(args);
	text->chars = realloc(text->chars, text->length + n + 1);
	va_start(args, format);
	vsnprintf(text->chars + text->length, n + 1, format, args);
	va_end(args);
	text->length += n;
}

static jint append(JNIEnv *env, jobject builder, const char *chars)
{
	jclass builder_class = (*env)->GetObjectClass(env, builder);
	jmethodID method = (*env)->GetMethodID(env, builder_class, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
	(*env)->CallObjectMethod(env, builder, method, (*env)->NewStringUTF(env, chars));
	return (jint)strlen(chars);
}

/* Appends the text to the builder and frees it. */
static jint put(JNIEnv *env, jobject builder, Text *text)
{
	jint length = append(env, builder, text->chars ? text->chars : "");
	free(text->chars);
	return length;
}

/* Returns a copy of the builder's content, to be freed. */
static char *content(JNIEnv *env, jobject builder)
{
	jclass builder_class = (*env)->GetObjectClass(env, builder);
	jmethodID method = (*env)->GetMethodID(env, builder_class, "toString", "()Ljava/lang/String;");
	jstring string = (*env)->CallObjectMethod(env, builder, method);
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return copy;
}

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec * 1e-9;
}

/* Version and licence. */
JNI(jint, major_1version) { return 1; }
JNI(jint, minor_1version) { return 0; }
JNI(jint, version_1code) { return 1 * 100 + 0; }
JNI(jint, version, jobject s) { return append(env, s, "1.0"); }

JNI(jint, build_1date)
{
	static const char months[] = "JanFebMarAprMayJunJulAugSepOctNovDec";
	char month[4];
	int day, year;
	sscanf(__DATE__, "%3s %d %d", month, &day, &year);
	return year * 10000 + ((int)(strstr(months, month) - months) / 3 + 1) * 100 + day;
}

JNI(jint, platform, jobject s)
{
	struct utsname name;
	Text text = { 0 };
	uname(&name);
	add(&text, "%s %s", name.sysname, name.machine);
	return put(env, s, &text);
}

JNI(jint, copyright, jobject s) { return append(env, s, "IxteDex native stand-in (stubs/nativesolver.c), not the solver engine"); }
JNI(jint, info, jobject s) { return append(env, s, "IxteDex 1.0, native stand-in of the solver engine: a plain randomized local search"); }
JNI(jint, license_1path, jobject s) { return append(env, s, license_path ? license_path : ""); }
JNI(jint, license_1content, jobject s) { return append(env, s, license_content ? license_content : ""); }

JNI(void, set_1license_1path, jobject s)
{
	free(license_path);
	license_path = content(env, s);
}

JNI(void, set_1license_1content, jobject s)
{
	free(license_content);
	license_content = content(env, s);
}

/* The solver. */
static void free_solver(Solver *s)
{
	int i;
	for (i = 0; i < s->nexprs; i++)
	{
		free(s->exprs[i].ops);
		free(s->exprs[i].items);
		free(s->exprs[i].name);
	}
	for (i = 0; i < s->nadvanced; i++)
	{
		free(s->advanced[i].key);
		free(s->advanced[i].text);
	}
	free(s->exprs);
	free(s->constraints);
	free(s->objectives);
	free(s->phases);
	free(s->advanced);
	free(s->causes);
	free(s->decisions);
	free(s->log_file);
}

JNI(jlong, create_1solver)
{
	Solver *s = calloc(1, sizeof(Solver));
	s->annealing = s->verbosity = s->display_time = s->tick_time = 1;
	s->tick_iterations = 10000;
	s->log_file = strdup("");
	return (jlong)(intptr_t)s;
}

JNI(void, delete_1solver, jlong handle)
{
	SOLVER;
	if (RUNNING)
		return;
	free_solver(s);
	free(s->callbacks);
	free(s);
}

JNI(jint, get_1state, jlong handle)
{
	SOLVER;
	return s->running ? STATE_RUNNING : s->closed ? STATE_STOPPED : STATE_MODELING;
}

/* Expressions. */
static int type_of(Solver *s, int e)
{
	Expr *x = &s->exprs[e];
	int i, type;
	switch (x->op)
	{
	case OP_BOOL: case OP_EQ: case OP_NEQ: case OP_GEQ: case OP_LEQ: case OP_GT: case OP_LT: case OP_NOT: case OP_AND:
	case OP_OR: case OP_XOR:
		return T_BOOL;
	case OP_FLOAT: case OP_DIV: case OP_CALL:
		return T_DOUBLE;
	case OP_CONST:
		return x->is_double ? T_DOUBLE : T_INT;
	case OP_INT: case OP_COUNT:
		return T_INT;
	case OP_ARRAY:
		return T_ARRAY;
	case OP_LIST:
		return T_COLLECTION;
	case OP_NATIVE_FUNCTION:
		return T_FUNCTION;
	case OP_AT:
		if (x->nops == 0 || s->exprs[x->ops[0]].op != OP_ARRAY)
			return T_INT;
		x = &s->exprs[x->ops[0]];
		for (type = x->nops ? T_BOOL : T_INT, i = 0; i < x->nops; i++)
			if (type_of(s, x->ops[i]) > type)
				type = type_of(s, x->ops[i]);
		return type;
	}
	for (i = 0; i < x->nops; i++)
		if (type_of(s, x->ops[i]) == T_DOUBLE)
			return T_DOUBLE;
	return T_INT;
}

static int is_decision(Expr *x)
{
	return x->op == OP_BOOL || x->op == OP_INT || x->op == OP_FLOAT || x->op == OP_LIST;
}

static int is_constraint(Solver *s, int e)
{
	int i;
	for (i = 0; i < s->nconstraints; i++)
		if (s->constraints[i] == e)
			return 1;
	return 0;
}

static int find_objective(Solver *s, int e)
{
	int i;
	for (i = 0; i < s->nobjectives; i++)
		if (s->objectives[i].expr == e)
			return i;
	return -1;
}

/* True if the expression from is, or has among its operands, the expression to. */
static int reaches(Solver *s, int from, int to)
{
	int i;
	if (from == to)
		return 1;
	for (i = 0; i < s->exprs[from].nops; i++)
		if (reaches(s, s->exprs[from].ops[i], to))
			return 1;
	return 0;
}

/* Starts a new evaluation: values cached before are computed again. */
static void begin(Solver *s)
{
	s->stamp++;
	s->undefined = 0;
}

static double undefined(Solver *s)
{
	s->undefined++;
	return 0;
}

static double eval(Solver *s, int e);

static double at(Solver *s, int e)
{
	Expr *x = &s->exprs[e], *a;
	double i;
	if (x->nops < 2)
		return undefined(s);
	i = eval(s, x->ops[1]);
	a = &s->exprs[s->exprs[e].ops[0]];
	if (a->op == OP_ARRAY && i >= 0 && i < a->nops)
		return eval(s, a->ops[(int)i]);
	if (a->op == OP_LIST && i >= 0 && i < a->nitems)
		return a->items[(int)i];
	return undefined(s);
}

/* Calls the native function of operand 0 with the values of the other operands. */
static double call(Solver *s, int e)
{
	int i, n = s->exprs[e].nops - 1, types[n > 0 ? n : 1];
	double values[n > 0 ? n : 1], value;
	Buffer buffer = { n, types, values };
	JNIEnv *env = java_env();
	if (n < 0 || s->exprs[s->exprs[e].ops[0]].op != OP_NATIVE_FUNCTION)
		return undefined(s);
	for (i = 0; i < n; i++)
	{
		values[i] = eval(s, s->exprs[e].ops[i + 1]);
		types[i] = type_of(s, s->exprs[e].ops[i + 1]);
	}
	if (s->aborted)
		return 0;
	Expr *function = &s->exprs[s->exprs[e].ops[0]];
	value = ((FunctionHook)function->function)(function->hook, &buffer);
	if ((*env)->ExceptionCheck(env))
	{
		s->aborted = 1;
		return 0;
	}
	return isnan(value) ? undefined(s) : value;
}

/* The value of an expression, computed once per evaluation; undefined values count as 0. */
static double eval(Solver *s, int e)
{
	Expr *x = &s->exprs[e];
	int i, n = x->nops, *o = x->ops;
	double v = 0, a;
	if (x->stamp == s->stamp)
		return x->cache;
#define V(i) ((i) < n ? eval(s, o[i]) : 0)
	switch (x->op)
	{
	case OP_BOOL: case OP_FLOAT: case OP_CONST: case OP_INT:
		v = x->value;
		break;
	case OP_SUM:
		for (i = 0; i < n; i++)
			v += V(i);
		break;
	case OP_PROD:
		for (v = 1, i = 0; i < n; i++)
			v *= V(i);
		break;
	case OP_MAX: case OP_MIN:
		for (v = V(0), i = 1; i < n; i++)
			if (x->op == OP_MAX ? (a = V(i)) > v : (a = V(i)) < v)
				v = a;
		break;
	case OP_AND:
		for (v = 1, i = 0; i < n; i++)
			v = V(i) && v;
		break;
	case OP_OR:
		for (i = 0; i < n; i++)
			v = V(i) || v;
		break;
	case OP_XOR:
		for (i = 0; i < n; i++)
			v = (V(i) != 0) != (v != 0);
		break;
	case OP_SUB: v = V(0) - V(1); break;
	case OP_EQ: v = V(0) == V(1); break;
	case OP_NEQ: v = V(0) != V(1); break;
	case OP_GEQ: v = V(0) >= V(1); break;
	case OP_LEQ: v = V(0) <= V(1); break;
	case OP_GT: v = V(0) > V(1); break;
	case OP_LT: v = V(0) < V(1); break;
	case OP_IF: v = V(0) ? V(1) : V(2); break;
	case OP_NOT: v = !V(0); break;
	case OP_ABS: v = fabs(V(0)); break;
	case OP_DIV: v = (a = V(1)) ? V(0) / a : undefined(s); break;
	case OP_MOD: v = (a = V(1)) ? fmod(V(0), a) : undefined(s); break;
	case OP_COUNT: v = n ? s->exprs[o[0]].nitems : 0; break;
	case OP_AT: v = at(s, e); break;
	case OP_CALL: v = call(s, e); break;
	}
#undef V
	s->exprs[e].stamp = s->stamp;
	return s->exprs[e].cache = v;
}

/* The value of an expression read from Java. */
static double value(Solver *s, int e)
{
	s->aborted = 0;
	begin(s);
	return eval(s, e);
}

static double bound(Solver *s, Expr *x, int i)
{
	return x->nops > i ? value(s, x->ops[i]) : 0;
}

static int list_size(Solver *s, Expr *x)
{
	return (int)bound(s, x, 0);
}

/* Puts a decision back to its initial value. */
static void reset(Solver *s, int e)
{
	Expr *x = &s->exprs[e];
	if (x->op == OP_INT || x->op == OP_FLOAT)
		x->value = bound(s, x, 0);
	else if (x->op == OP_BOOL || x->op == OP_LIST)
		x->value = x->nitems = 0;
}

static int new_expr(Solver *s, int op)
{
	s->exprs = realloc(s->exprs, (s->nexprs + 1) * sizeof(Expr));
	memset(&s->exprs[s->nexprs], 0, sizeof(Expr));
	s->exprs[s->nexprs].op = op;
	return s->nexprs++;
}

JNI(jint, create_1int_1constant, jlong handle, jlong value)
{
	SOLVER;
	if (CLOSED)
		return 0;
	int e = new_expr(s, OP_CONST);
	s->exprs[e].ival = value;
	s->exprs[e].value = (double)value;
	return e;
}

JNI(jint, create_1double_1constant, jlong handle, jdouble value)
{
	SOLVER;
	if (CLOSED)
		return 0;
	int e = new_expr(s, OP_CONST);
	s->exprs[e].is_double = 1;
	s->exprs[e].value = value;
	return e;
}

JNI(jint, create_1expression, jlong handle, jint op)
{
	SOLVER;
	if (CLOSED || REFUSE(op < 0 || op >= NB_OPERATORS || op == OP_CONST || op == OP_NATIVE_FUNCTION,
		"operator %d is not created by create_expression", op))
		return 0;
	return new_expr(s, op);
}

JNI(jint, create_1native_1function, jlong handle, jlong function, jlong hook)
{
	SOLVER;
	if (CLOSED)
		return 0;
	int e = new_expr(s, OP_NATIVE_FUNCTION);
	s->exprs[e].function = (void *)(intptr_t)function;
	s->exprs[e].hook = (Hook *)(intptr_t)hook;
	return e;
}

JNI(jint, nb_1expressions, jlong handle)
{
	SOLVER;
	return s->nexprs;
}

JNI(jint, nb_1decisions, jlong handle)
{
	SOLVER;
	int i, n = 0;
	for (i = 0; i < s->nexprs; i++)
		n += is_decision(&s->exprs[i]);
	return n;
}

JNI(jint, get_1decision, jlong handle, jint index)
{
	SOLVER;
	int i, n = index;
	for (i = 0; i < s->nexprs; i++)
		if (is_decision(&s->exprs[i]) && n-- == 0)
			return i;
	REFUSE(1, "decision %d out of range", index);
	return 0;
}

static int find_name(Solver *s, const char *name)
{
	int i;
	for (i = 0; i < s->nexprs; i++)
		if (s->exprs[i].name && !strcmp(s->exprs[i].name, name))
			return i;
	return -1;
}

JNI(jint, get_1expression_1with_1name, jlong handle, jobject name)
{
	SOLVER;
	char *chars = content(env, name);
	int e = find_name(s, chars);
	REFUSE(e < 0, "no expression is named %s", chars);
	free(chars);
	return e;
}

JNI(jint, nb_1operands, jlong handle)
{
	SOLVER;
	int i, n = 0;
	for (i = 0; i < s->nexprs; i++)
		n += s->exprs[i].nops;
	return n;
}

JNI(void, expr_1add_1operand, jlong handle, jint e, jint operand)
{
	SOLVER;
	if (CLOSED || BAD_EXPR(e) || BAD_EXPR(operand) || REFUSE(reaches(s, operand, e), "expression %d cannot be its own operand", e))
		return;
	Expr *x = &s->exprs[e];
	x->ops = realloc(x->ops, (x->nops + 1) * sizeof(int));
	x->ops[x->nops++] = operand;
	reset(s, e);
}

JNI(void, expr_1set_1operand, jlong handle, jint e, jint i, jint operand)
{
	SOLVER;
	if (CLOSED || BAD_EXPR(e) || BAD_EXPR(operand) || BAD_INDEX(i, s->exprs[e].nops, "operand")
		|| REFUSE(reaches(s, operand, e), "expression %d cannot be its own operand", e))
		return;
	s->exprs[e].ops[i] = operand;
	reset(s, e);
}

JNI(jint, expr_1get_1operand, jlong handle, jint e, jint i)
{
	SOLVER;
	return BAD_EXPR(e) || BAD_INDEX(i, s->exprs[e].nops, "operand") ? 0 : s->exprs[e].ops[i];
}

JNI(jint, expr_1nb_1operands, jlong handle, jint e)
{
	SOLVER;
	return BAD_EXPR(e) ? 0 : s->exprs[e].nops;
}

/* Type and kind of an expression. */
JNI(jboolean, expr_1is_1array, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && s->exprs[e].op == OP_ARRAY; }
JNI(jboolean, expr_1is_1collection, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && s->exprs[e].op == OP_LIST; }
JNI(jboolean, expr_1is_1function, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && s->exprs[e].op == OP_NATIVE_FUNCTION; }
JNI(jboolean, expr_1is_1constant, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && s->exprs[e].op == OP_CONST; }
JNI(jboolean, expr_1is_1decision, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && is_decision(&s->exprs[e]); }
JNI(jboolean, expr_1is_1bool, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && type_of(s, e) == T_BOOL; }
JNI(jboolean, expr_1is_1int, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && type_of(s, e) == T_INT; }
JNI(jboolean, expr_1is_1double, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && type_of(s, e) == T_DOUBLE; }
JNI(jboolean, expr_1is_1constraint, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && is_constraint(s, e); }
JNI(jboolean, expr_1is_1objective, jlong handle, jint e) { SOLVER; return !BAD_EXPR(e) && find_objective(s, e) >= 0; }
JNI(jint, expr_1get_1operator, jlong handle, jint e) { SOLVER; return BAD_EXPR(e) ? 0 : s->exprs[e].op; }

/* Values. */
JNI(jlong, expr_1get_1int_1value, jlong handle, jint e)
{
	SOLVER;
	if (BAD_EXPR(e))
		return 0;
	Expr *x = &s->exprs[e];
	return x->op == OP_CONST && !x->is_double ? x->ival : (jlong)value(s, e);
}

JNI(jdouble, expr_1get_1double_1value, jlong handle, jint e)
{
	SOLVER;
	return BAD_EXPR(e) ? 0 : value(s, e);
}

JNI(jboolean, expr_1is_1violated, jlong handle, jint e)
{
	SOLVER;
	return !BAD_EXPR(e) && is_constraint(s, e) && value(s, e) == 0;
}

/* Returns why the expression cannot take the value, or NULL once it holds it. */
static const char *set_value(Solver *s, int e, double v)
{
	Expr *x = &s->exprs[e];
	if (x->op != OP_BOOL && x->op != OP_INT && x->op != OP_FLOAT)
		return "only a bool, int or float decision can be set";
	if (!(v >= (x->op == OP_BOOL ? 0 : bound(s, x, 0)) && v <= (x->op == OP_BOOL ? 1 : bound(s, x, 1)))
		|| (x->op != OP_FLOAT && v != floor(v)))
		return "the value is out of the bounds of the decision";
	x->value = v;
	return NULL;
}

JNI(void, expr_1set_1int_1value, jlong handle, jint e, jlong v)
{
	SOLVER;
	const char *why;
	if (!BAD_EXPR(e))
		REFUSE((why = set_value(s, e, (double)v)) != NULL, "%s", why);
}

JNI(void, expr_1set_1double_1value, jlong handle, jint e, jdouble v)
{
	SOLVER;
	const char *why;
	if (!BAD_EXPR(e))
		REFUSE((why = set_value(s, e, v)) != NULL, "%s", why);
}

/* Names and text. */
JNI(jboolean, expr_1is_1named, jlong handle, jint e)
{
	SOLVER;
	return !BAD_EXPR(e) && s->exprs[e].name;
}

JNI(jint, expr_1get_1name, jlong handle, jint e, jobject name)
{
	SOLVER;
	return BAD_EXPR(e) ? 0 : append(env, name, s->exprs[e].name ? s->exprs[e].name : "");
}

JNI(void, expr_1set_1name, jlong handle, jint e, jobject name)
{
	SOLVER;
	char *chars = content(env, name);
	int other = find_name(s, chars);
	if (BAD_EXPR(e) || REFUSE(other >= 0 && other != e, "the name %s is already used", chars))
	{
		free(chars);
		return;
	}
	free(s->exprs[e].name);
	s->exprs[e].name = *chars ? chars : NULL;
	if (!*chars)
		free(chars);
}

static void constant(Expr *x, Text *text)
{
	x->is_double ? add(text, "%.15g", x->value) : add(text, "%lld", x->ival);
}

/* The name of an expression, the value of an unnamed constant, or e<index>. */
static void label(Solver *s, int e, Text *text)
{
	Expr *x = &s->exprs[e];
	if (x->name)
		add(text, "%s", x->name);
	else if (x->op == OP_CONST)
		constant(x, text);
	else
		add(text, "e%d", e);
}

static void describe(Solver *s, int e, Text *text)
{
	Expr *x = &s->exprs[e];
	int i;
	x->name ? add(text, "%s = ", x->name) : add(text, "e%d = ", e);
	if (x->op == OP_CONST)
	{
		constant(x, text);
		return;
	}
	add(text, "%s(", operator_names[x->op]);
	for (i = 0; i < x->nops; i++)
	{
		add(text, i ? ", " : "");
		label(s, x->ops[i], text);
	}
	add(text, ")");
}

JNI(jint, expr_1to_1string, jlong handle, jint e, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	if (BAD_EXPR(e))
		return 0;
	describe(s, e, &text);
	return put(env, builder, &text);
}

JNI(jint, expr_1info, jlong handle, jint e, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	int type;
	if (BAD_EXPR(e))
		return 0;
	type = type_of(s, e);
	add(&text, "expression %d, %s %s", e, type_names[type], s->exprs[e].op == OP_CONST ? "constant"
		: is_decision(&s->exprs[e]) ? "decision" : is_constraint(s, e) ? "constraint"
		: find_objective(s, e) >= 0 ? "objective" : "expression");
	if (type <= T_DOUBLE)
		add(&text, ", value %.15g", value(s, e));
	return put(env, builder, &text);
}

/* Constraints and objectives. */
JNI(void, add_1constraint, jlong handle, jint e)
{
	SOLVER;
	if (CLOSED || BAD_EXPR(e) || REFUSE(type_of(s, e) != T_BOOL, "constraint %d is not boolean", e))
		return;
	s->constraints = realloc(s->constraints, (s->nconstraints + 1) * sizeof(int));
	s->constraints[s->nconstraints++] = e;
}

JNI(void, remove_1constraint, jlong handle, jint i)
{
	SOLVER;
	if (CLOSED || BAD_INDEX(i, s->nconstraints, "constraint"))
		return;
	memmove(s->constraints + i, s->constraints + i + 1, (--s->nconstraints - i) * sizeof(int));
}

JNI(void, remove_1constraint_1with_1expr, jlong handle, jint e)
{
	SOLVER;
	int i;
	for (i = 0; i < s->nconstraints && s->constraints[i] != e; i++)
		;
	if (!CLOSED && !REFUSE(i == s->nconstraints, "expression %d is not a constraint", e))
		Java_ixtedex_IxteDexJNI_remove_1constraint(env, cls, handle, i);
}

JNI(jint, nb_1constraints, jlong handle)
{
	SOLVER;
	return s->nconstraints;
}

JNI(jint, get_1constraint, jlong handle, jint i)
{
	SOLVER;
	return BAD_INDEX(i, s->nconstraints, "constraint") ? 0 : s->constraints[i];
}

JNI(void, add_1objective, jlong handle, jint e, jint direction)
{
	SOLVER;
	if (CLOSED || BAD_EXPR(e))
		return;
	s->objectives = realloc(s->objectives, (s->nobjectives + 1) * sizeof(Objective));
	s->objectives[s->nobjectives++] = (Objective){ e, direction, 0, 0 };
}

JNI(void, remove_1objective, jlong handle, jint i)
{
	SOLVER;
	if (CLOSED || BAD_INDEX(i, s->nobjectives, "objective"))
		return;
	memmove(s->objectives + i, s->objectives + i + 1, (--s->nobjectives - i) * sizeof(Objective));
}

JNI(jint, nb_1objectives, jlong handle)
{
	SOLVER;
	return s->nobjectives;
}

JNI(jint, get_1objective, jlong handle, jint i)
{
	SOLVER;
	return BAD_INDEX(i, s->nobjectives, "objective") ? 0 : s->objectives[i].expr;
}

JNI(jint, get_1objective_1direction, jlong handle, jint i)
{
	SOLVER;
	return BAD_INDEX(i, s->nobjectives, "objective") ? 0 : s->objectives[i].direction;
}

JNI(void, close, jlong handle)
{
	SOLVER;
	int e;
	for (e = 0; e < s->nexprs; e++)
	{
		Expr *x = &s->exprs[e];
		if ((x->op == OP_INT || x->op == OP_FLOAT) && REFUSE(x->nops != 2 || bound(s, x, 0) > bound(s, x, 1),
			"decision %d needs two bounds, the lower first", e))
			return;
		if (x->op == OP_LIST && REFUSE(x->nops != 1 || list_size(s, x) < 0, "list %d needs its size", e))
			return;
	}
	s->closed = 1;
}

JNI(void, open, jlong handle)
{
	SOLVER;
	if (RUNNING)
		return;
	s->closed = s->inconsistent = s->ncauses = 0;
}

JNI(jboolean, is_1closed, jlong handle)
{
	SOLVER;
	return s->closed;
}

JNI(jint, model_1to_1string, jlong handle, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	int i;
	for (i = 0; i < s->nexprs; i++)
	{
		describe(s, i, &text);
		add(&text, "\n");
	}
	add(&text, "constraints:");
	for (i = 0; i < s->nconstraints; i++)
	{
		add(&text, " ");
		label(s, s->constraints[i], &text);
	}
	add(&text, "\nobjectives:");
	for (i = 0; i < s->nobjectives; i++)
	{
		add(&text, s->objectives[i].direction == MAXIMIZE ? " maximize " : " minimize ");
		label(s, s->objectives[i].expr, &text);
	}
	add(&text, "\n");
	return put(env, builder, &text);
}

/* Lists. */
#define BAD_LIST(e) (BAD_EXPR(e) || REFUSE(s->exprs[e].op != OP_LIST, "expression %d is not a list", e))

static int list_find(Expr *x, int value)
{
	int i;
	for (i = 0; i < x->nitems; i++)
		if (x->items[i] == value)
			return i;
	return -1;
}

static void list_insert(Expr *x, int position, int value)
{
	x->items = realloc(x->items, (x->nitems + 1) * sizeof(int));
	memmove(x->items + position + 1, x->items + position, (x->nitems - position) * sizeof(int));
	x->items[position] = value;
	x->nitems++;
}

static void list_remove(Expr *x, int position)
{
	memmove(x->items + position, x->items + position + 1, (--x->nitems - position) * sizeof(int));
}

static void list_swap(Expr *x, int i, int j)
{
	int item = x->items[i];
	x->items[i] = x->items[j];
	x->items[j] = item;
}

JNI(void, collection_1clear, jlong handle, jint e)
{
	SOLVER;
	if (!BAD_LIST(e))
		s->exprs[e].nitems = 0;
}

JNI(void, collection_1add, jlong handle, jint e, jlong value)
{
	SOLVER;
	if (BAD_LIST(e) || REFUSE(value < 0 || value >= list_size(s, &s->exprs[e]) || list_find(&s->exprs[e], (int)value) >= 0,
		"value %lld cannot be added to list %d", (long long)value, e))
		return;
	list_insert(&s->exprs[e], s->exprs[e].nitems, (int)value);
}

JNI(jlong, collection_1count, jlong handle, jint e)
{
	SOLVER;
	return BAD_LIST(e) ? 0 : s->exprs[e].nitems;
}

JNI(jlong, collection_1get, jlong handle, jint e, jint i)
{
	SOLVER;
	return BAD_LIST(e) || BAD_INDEX(i, s->exprs[e].nitems, "list item") ? 0 : s->exprs[e].items[i];
}

JNI(jint, collection_1to_1string, jlong handle, jint e, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	int i;
	if (BAD_LIST(e))
		return 0;
	add(&text, "{");
	for (i = 0; i < s->exprs[e].nitems; i++)
		add(&text, i ? ", %d" : " %d", s->exprs[e].items[i]);
	add(&text, " }");
	return put(env, builder, &text);
}

/* Parameters. */
JNI(void, set_1seed, jlong handle, jint value) { SOLVER; s->seed = value; }
JNI(jint, get_1seed, jlong handle) { SOLVER; return s->seed; }
JNI(void, set_1nb_1threads, jlong handle, jint value) { SOLVER; s->threads = value; }
JNI(jint, get_1nb_1threads, jlong handle) { SOLVER; return s->threads; }
JNI(void, set_1annealing_1level, jlong handle, jint value) { SOLVER; s->annealing = value; }
JNI(jint, get_1annealing_1level, jlong handle) { SOLVER; return s->annealing; }
JNI(void, set_1verbosity, jlong handle, jint value) { SOLVER; s->verbosity = value; }
JNI(jint, get_1verbosity, jlong handle) { SOLVER; return s->verbosity; }
JNI(void, set_1time_1between_1displays, jlong handle, jint value) { SOLVER; s->display_time = value; }
JNI(jint, get_1time_1between_1displays, jlong handle) { SOLVER; return s->display_time; }
JNI(void, set_1time_1between_1ticks, jlong handle, jint value) { SOLVER; s->tick_time = value; }
JNI(jint, get_1time_1between_1ticks, jlong handle) { SOLVER; return s->tick_time; }
JNI(void, set_1iteration_1between_1ticks, jlong handle, jlong value) { SOLVER; s->tick_iterations = value; }
JNI(jlong, get_1iteration_1between_1ticks, jlong handle) { SOLVER; return s->tick_iterations; }
JNI(jint, get_1log_1file, jlong handle, jobject builder) { SOLVER; return append(env, builder, s->log_file); }

JNI(void, set_1log_1file, jlong handle, jobject file)
{
	SOLVER;
	free(s->log_file);
	s->log_file = content(env, file);
}

static Advanced *advanced(Solver *s, JNIEnv *env, jobject key, int create)
{
	int i;
	char *chars = content(env, key);
	for (i = 0; i < s->nadvanced && strcmp(s->advanced[i].key, chars); i++)
		;
	if (i < s->nadvanced || !create)
	{
		free(chars);
		return i < s->nadvanced ? &s->advanced[i] : NULL;
	}
	s->advanced = realloc(s->advanced, (s->nadvanced + 1) * sizeof(Advanced));
	s->advanced[i] = (Advanced){ chars, NULL, 0, 0 };
	s->nadvanced++;
	return &s->advanced[i];
}

JNI(jboolean, advanced_1param_1is_1set, jlong handle, jobject key)
{
	SOLVER;
	return advanced(s, env, key, 0) != NULL;
}

JNI(jint, get_1advanced_1param, jlong handle, jobject key, jint default_value)
{
	SOLVER;
	Advanced *param = advanced(s, env, key, 0);
	return param && param->has_value ? param->value : default_value;
}

JNI(void, set_1advanced_1param, jlong handle, jobject key, jint value)
{
	SOLVER;
	Advanced *param = advanced(s, env, key, 1);
	param->value = value;
	param->has_value = 1;
}

JNI(void, set_1advanced_1str_1param, jlong handle, jobject key, jobject value)
{
	SOLVER;
	Advanced *param = advanced(s, env, key, 1);
	free(param->text);
	param->text = content(env, value);
}

JNI(jint, get_1advanced_1str_1param, jlong handle, jobject key, jobject output, jobject error)
{
	SOLVER;
	Advanced *param = advanced(s, env, key, 0);
	char *chars;
	Text text = { 0 };
	if (param && param->text)
		return append(env, output, param->text) >= 0;
	chars = content(env, key);
	add(&text, "unknown parameter %s", chars);
	free(chars);
	put(env, error, &text);
	return 0;
}

JNI(void, set_1int_1objective_1bound, jlong handle, jint i, jlong bound)
{
	SOLVER;
	if (!BAD_INDEX(i, s->nobjectives, "objective"))
		s->objectives[i].bounded = 1, s->objectives[i].bound = (double)bound;
}

JNI(void, set_1double_1objective_1bound, jlong handle, jint i, jdouble bound)
{
	SOLVER;
	if (!BAD_INDEX(i, s->nobjectives, "objective"))
		s->objectives[i].bounded = 1, s->objectives[i].bound = bound;
}

#define BAD_BOUND(i) (BAD_INDEX(i, s->nobjectives, "objective") || REFUSE(!s->objectives[i].bounded, "objective %d has no bound", i))

JNI(jdouble, get_1double_1objective_1bound, jlong handle, jint i)
{
	SOLVER;
	return BAD_BOUND(i) ? 0 : s->objectives[i].bound;
}

JNI(jlong, get_1int_1objective_1bound, jlong handle, jint i)
{
	SOLVER;
	return BAD_BOUND(i) ? 0 : (jlong)s->objectives[i].bound;
}

JNI(jint, param_1to_1string, jlong handle, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	add(&text, "seed %d, threads %d, annealing level %d, verbosity %d, time between displays %d, time between ticks %d, "
		"iteration between ticks %lld, log file '%s'", s->seed, s->threads, s->annealing, s->verbosity, s->display_time,
		s->tick_time, s->tick_iterations, s->log_file);
	return put(env, builder, &text);
}

/* Phases and statistics. */
#define BAD_PHASE(i) BAD_INDEX(i, s->nphases, "phase")

JNI(jint, add_1phase, jlong handle)
{
	SOLVER;
	if (RUNNING)
		return 0;
	s->phases = realloc(s->phases, (s->nphases + 1) * sizeof(Phase));
	s->phases[s->nphases] = (Phase){ INT_MAX, s->nobjectives - 1, 1, LLONG_MAX };
	return s->nphases++;
}

JNI(jint, nb_1phases, jlong handle) { SOLVER; return s->nphases; }
JNI(void, phase_1set_1time_1limit, jlong handle, jint i, jint value) { SOLVER; if (!BAD_PHASE(i)) s->phases[i].time_limit = value; }
JNI(jint, phase_1get_1time_1limit, jlong handle, jint i) { SOLVER; return BAD_PHASE(i) ? 0 : s->phases[i].time_limit; }
JNI(void, phase_1set_1iteration_1limit, jlong handle, jint i, jlong value) { SOLVER; if (!BAD_PHASE(i)) s->phases[i].iteration_limit = value; }
JNI(jlong, phase_1get_1iteration_1limit, jlong handle, jint i) { SOLVER; return BAD_PHASE(i) ? 0 : s->phases[i].iteration_limit; }
JNI(void, phase_1set_1enabled, jlong handle, jint i, jboolean value) { SOLVER; if (!BAD_PHASE(i)) s->phases[i].enabled = value; }
JNI(jboolean, phase_1is_1enabled, jlong handle, jint i) { SOLVER; return !BAD_PHASE(i) && s->phases[i].enabled; }
JNI(jint, phase_1get_1optimized_1objective, jlong handle, jint i) { SOLVER; return BAD_PHASE(i) ? 0 : s->phases[i].objective; }

JNI(void, phase_1set_1optimized_1objective, jlong handle, jint i, jint objective)
{
	SOLVER;
	if (!BAD_PHASE(i) && !BAD_INDEX(objective, s->nobjectives, "objective"))
		s->phases[i].objective = objective;
}

JNI(jint, phase_1to_1string, jlong handle, jint i, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	if (BAD_PHASE(i))
		return 0;
	Phase *p = &s->phases[i];
	add(&text, "phase %d: time limit %d, iteration limit %lld, optimized objective %d, %s", i, p->time_limit,
		p->iteration_limit, p->objective, p->enabled ? "enabled" : "disabled");
	return put(env, builder, &text);
}

/* Declares st, the statistics of phase i or, for -1, of the whole solve. */
#define STATS(i) Stats *st; SOLVER; if (REFUSE(i < -1 || i >= s->nphases, "statistics %d out of range", i)) return 0; \
	st = i < 0 ? &s->stats : &s->phases[i].stats
#define PERCENT(count) (st->iterations ? 100.0 * (count) / st->iterations : 0)

JNI(jint, stats_1get_1running_1time, jlong handle, jint i) { STATS(i); return (jint)st->time; }
JNI(jlong, stats_1get_1nb_1iterations, jlong handle, jint i) { STATS(i); return st->iterations; }
JNI(jlong, stats_1get_1nb_1moves, jlong handle, jint i) { STATS(i); return st->iterations; }
JNI(jlong, stats_1get_1nb_1accepted_1moves, jlong handle, jint i) { STATS(i); return st->accepted; }
JNI(jlong, stats_1get_1nb_1improving_1moves, jlong handle, jint i) { STATS(i); return st->improving; }
JNI(jlong, stats_1get_1nb_1rejected_1moves, jlong handle, jint i) { STATS(i); return st->rejected; }
JNI(jlong, stats_1get_1nb_1infeasible_1moves, jlong handle, jint i) { STATS(i); return st->infeasible; }
JNI(jdouble, stats_1get_1percent_1accepted_1moves, jlong handle, jint i) { STATS(i); return PERCENT(st->accepted); }
JNI(jdouble, stats_1get_1percent_1improving_1moves, jlong handle, jint i) { STATS(i); return PERCENT(st->improving); }
JNI(jdouble, stats_1get_1percent_1rejected_1moves, jlong handle, jint i) { STATS(i); return PERCENT(st->rejected); }
JNI(jdouble, stats_1get_1percent_1infeasible_1moves, jlong handle, jint i) { STATS(i); return PERCENT(st->infeasible); }

JNI(jint, stats_1to_1string, jlong handle, jint i, jobject builder)
{
	STATS(i);
	Text text = { 0 };
	add(&text, "%.0f s, %lld iterations, %lld moves: %.1f%% accepted, %.1f%% improving, %.1f%% rejected, %.1f%% infeasible",
		st->time, st->iterations, st->iterations, PERCENT(st->accepted), PERCENT(st->improving), PERCENT(st->rejected),
		PERCENT(st->infeasible));
	return put(env, builder, &text);
}

JNI(jint, stats_1info, jlong handle, jint i, jobject builder)
{
	STATS(i);
	Text text = { 0 };
	add(&text, "running time %.3f s, %lld moves, %lld accepted, %lld improving, %lld rejected, %lld infeasible", st->time,
		st->iterations, st->accepted, st->improving, st->rejected, st->infeasible);
	return put(env, builder, &text);
}

/* Search. */
static unsigned long long next_random(Solver *s)
{
	unsigned long long z = (s->random += 0x9E3779B97F4A7C15ULL);
	z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
	z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
	return z ^ (z >> 31);
}

static double uniform(Solver *s)
{
	return (next_random(s) >> 11) * 0x1.0p-53;
}

/* Fills score with the violation, then objectives 0..k-1 each turned so that lower is better. */
static void evaluate(Solver *s, int k, double *score)
{
	int i;
	double violation = 0, distance;
	begin(s);
	for (i = 0; i < k; i++)
		score[i + 1] = eval(s, s->objectives[i].expr) * (s->objectives[i].direction == MAXIMIZE ? -1 : 1);
	for (i = 0; i < s->nconstraints; i++)
	{
		Expr *x = &s->exprs[s->constraints[i]];
		if (eval(s, s->constraints[i]))
			continue;
		distance = x->op >= OP_EQ && x->op <= OP_LT && x->nops == 2 ? fabs(eval(s, x->ops[0]) - eval(s, x->ops[1])) : 1;
		violation += distance > 0 ? distance : 1;
	}
	score[0] = violation + s->undefined;
}

static int compare(double *a, double *b, int n)
{
	int i;
	for (i = 0; i < n; i++)
		if (a[i] != b[i])
			return a[i] < b[i] ? -1 : 1;
	return 0;
}

/* True if the score is feasible and objectives 0..k-1 have reached their bounds. */
static int done(Solver *s, int k, double *score)
{
	int i;
	for (i = 0; i < k; i++)
		if (!s->objectives[i].bounded
			|| score[i + 1] > s->objectives[i].bound * (s->objectives[i].direction == MAXIMIZE ? -1 : 1))
			return 0;
	return score[0] == 0;
}

static int status(Solver *s)
{
	double score[s->nobjectives + 1];
	if (s->inconsistent)
		return INCONSISTENT;
	evaluate(s, s->nobjectives, score);
	return score[0] > 0 ? INFEASIBLE : done(s, s->nobjectives, score) ? OPTIMAL : FEASIBLE;
}

/* Values of every expression and the items of every list. */
static double *save_solution(Solver *s)
{
	int i, j, n = 1;
	for (i = 0; i < s->nexprs; i++)
		n += 1 + s->exprs[i].nitems;
	double *saved = malloc(n * sizeof(double)), *p = saved;
	for (i = 0; i < s->nexprs; i++)
	{
		*p++ = s->exprs[i].op == OP_LIST ? s->exprs[i].nitems : s->exprs[i].value;
		for (j = 0; j < s->exprs[i].nitems; j++)
			*p++ = s->exprs[i].items[j];
	}
	return saved;
}

static void load_solution(Solver *s, double *saved)
{
	int i, j;
	for (i = 0; i < s->nexprs; i++)
	{
		Expr *x = &s->exprs[i];
		if (x->op != OP_LIST)
		{
			x->value = *saved++;
			continue;
		}
		x->nitems = (int)*saved++;
		x->items = realloc(x->items, (x->nitems + 1) * sizeof(int));
		for (j = 0; j < x->nitems; j++)
			x->items[j] = (int)*saved++;
	}
}

enum { MOVE_VALUE, MOVE_INSERT, MOVE_REMOVE, MOVE_SWAP, MOVE_NONE };
typedef struct { int expr, kind, position, other; double value; } Move;

/* Changes a decision at random: a bool flips, an int or float takes a value, a list changes. */
static void apply_move(Solver *s, Move *m)
{
	Expr *x = &s->exprs[m->expr];
	double lo = bound(s, x, 0), hi = bound(s, x, 1);
	int n = x->op == OP_LIST ? (int)lo : 0, missing = n - x->nitems, v, j;
	m->kind = MOVE_VALUE;
	m->value = x->value;
	if (x->op == OP_BOOL)
		x->value = !x->value;
	else if (x->op == OP_INT)
		x->value = lo + (double)(next_random(s) % (unsigned long long)(hi - lo + 1));
	else if (x->op == OP_FLOAT)
		x->value = lo + uniform(s) * (hi - lo);
	else if (n <= 0)
		m->kind = MOVE_NONE;
	else
	{
		do
			m->kind = MOVE_INSERT + next_random(s) % 3;
		while ((m->kind == MOVE_INSERT && missing == 0) || (m->kind == MOVE_REMOVE && x->nitems == 0)
			|| (m->kind == MOVE_SWAP && x->nitems < 2));
		m->position = next_random(s) % (x->nitems + (m->kind == MOVE_INSERT));
		if (m->kind == MOVE_INSERT)
		{
			for (v = 0, j = next_random(s) % missing; list_find(x, v) >= 0 || j-- > 0; v++)
				;
			list_insert(x, m->position, v);
		}
		else if (m->kind == MOVE_REMOVE)
		{
			m->value = x->items[m->position];
			list_remove(x, m->position);
		}
		else
			list_swap(x, m->position, m->other = next_random(s) % x->nitems);
	}
}

static void undo_move(Solver *s, Move *m)
{
	Expr *x = &s->exprs[m->expr];
	if (m->kind == MOVE_VALUE)
		x->value = m->value;
	else if (m->kind == MOVE_INSERT)
		list_remove(x, m->position);
	else if (m->kind == MOVE_REMOVE)
		list_insert(x, m->position, (int)m->value);
	else if (m->kind == MOVE_SWAP)
		list_swap(x, m->position, m->other);
}

/* Calls the callbacks of the type; a Java exception in one ends the solve. */
static void fire(Solver *s, int type)
{
	int i, n = s->ncallbacks;
	Callback list[n + 1];
	JNIEnv *env = java_env();
	memcpy(list, s->callbacks, n * sizeof(Callback));
	for (i = 0; i < n && !s->aborted; i++)
		if (list[i].type == type)
		{
			((CallbackHook)list[i].function)(list[i].hook, type);
			s->aborted = (*env)->ExceptionCheck(env);
		}
}

static long long iterations(Solver *s)
{
	return s->stats.iterations + (s->current ? s->current->iterations : 0);
}

/* Displays callbacks, then with verbosity a line on stdout and in the log file. */
static void display(Solver *s)
{
	int i;
	double score[s->nobjectives + 1];
	Text line = { 0 };
	FILE *log;
	fire(s, DISPLAYS);
	if (s->verbosity < 1 || s->aborted)
		return;
	evaluate(s, s->nobjectives, score);
	add(&line, "%5.0fs %12lld iterations, violation %g, objectives", now() - s->start, iterations(s), score[0]);
	for (i = 0; i < s->nobjectives; i++)
		add(&line, " %.15g", score[i + 1] * (s->objectives[i].direction == MAXIMIZE ? -1 : 1));
	add(&line, "\n");
	fputs(line.chars, stdout);
	fflush(stdout);
	if (*s->log_file && (log = fopen(s->log_file, "a")))
	{
		fputs(line.chars, log);
		fclose(log);
	}
	free(line.chars);
}

static void tick(Solver *s)
{
	double time = now() - s->start;
	if (s->tick_iterations > 0 && iterations(s) % s->tick_iterations == 0)
		fire(s, ITERATION_TICKS);
	if (time >= s->next_tick)
	{
		s->next_tick = time + s->tick_time;
		fire(s, TIME_TICKS);
	}
	if (time >= s->next_display)
	{
		s->next_display = time + s->display_time;
		display(s);
	}
}

/*
 * Moves on the decisions, compared on the violation then objectives 0..k-1, until stop, the
 * limits or the bounds; the best solution is restored at the end. With report, ticks and displays.
 */
static void search(Solver *s, int k, long long limit, double seconds, Stats *stats, int report)
{
	double current[k + 1], candidate[k + 1], best[k + 1], start = now(), *saved = save_solution(s);
	int comparison;
	Move move;
	s->current = stats;
	evaluate(s, k, current);
	memcpy(best, current, sizeof best);
	while (!s->stopped && !s->aborted && s->ndecisions && stats->iterations < limit && now() - start < seconds
		&& !done(s, k, best))
	{
		move.expr = s->decisions[next_random(s) % s->ndecisions];
		apply_move(s, &move);
		evaluate(s, k, candidate);
		if (s->aborted)
			break;
		stats->iterations++;
		stats->infeasible += candidate[0] > 0;
		comparison = compare(candidate, current, k + 1);
		if (comparison <= 0 || uniform(s) * 100 < s->annealing)
		{
			stats->accepted++;
			stats->improving += comparison < 0;
			memcpy(current, candidate, sizeof current);
			if (compare(current, best, k + 1) < 0)
			{
				memcpy(best, current, sizeof best);
				free(saved);
				saved = save_solution(s);
			}
		}
		else
		{
			undo_move(s, &move);
			stats->rejected++;
		}
		if (report)
			tick(s);
	}
	load_solution(s, saved);
	free(saved);
	stats->time += now() - start;
	s->current = NULL;
}

/* Marks the solver running, seeds the generator and lists the decisions. */
static void start(Solver *s)
{
	int i;
	s->running = 1;
	s->stopped = s->aborted = 0;
	s->random = (unsigned long long)s->seed;
	s->decisions = realloc(s->decisions, (s->nexprs + 1) * sizeof(int));
	for (s->ndecisions = i = 0; i < s->nexprs; i++)
		if (is_decision(&s->exprs[i]))
			s->decisions[s->ndecisions++] = i;
}

JNI(void, solve, jlong handle)
{
	SOLVER;
	int i, k;
	Phase single = { INT_MAX, s->nobjectives - 1, 1, LLONG_MAX }, *p;
	if (REFUSE(!s->closed, "the model is not closed") || RUNNING)
		return;
	start(s);
	memset(&s->stats, 0, sizeof(Stats));
	for (i = 0; i < s->nphases; i++)
		memset(&s->phases[i].stats, 0, sizeof(Stats));
	s->start = now();
	s->next_tick = s->tick_time;
	s->next_display = s->display_time;
	for (i = 0; i < (s->nphases ? s->nphases : 1) && !s->aborted; i++)
	{
		p = s->nphases ? &s->phases[i] : &single;
		if (!p->enabled)
			continue;
		fire(s, PHASE_STARTED);
		k = p->objective < 0 || p->objective >= s->nobjectives ? s->nobjectives : p->objective + 1;
		search(s, k, p->iteration_limit, p->time_limit, &p->stats, 1);
		s->stats.iterations += p->stats.iterations;
		s->stats.accepted += p->stats.accepted;
		s->stats.improving += p->stats.improving;
		s->stats.rejected += p->stats.rejected;
		s->stats.infeasible += p->stats.infeasible;
		fire(s, PHASE_ENDED);
	}
	display(s);
	s->stats.time = now() - s->start;
	s->running = 0;
}

JNI(void, stop, jlong handle)
{
	SOLVER;
	s->stopped = 1;
}

JNI(void, add_1callback, jlong handle, jint type, jlong function, jlong hook)
{
	SOLVER;
	s->callbacks = realloc(s->callbacks, (s->ncallbacks + 1) * sizeof(Callback));
	s->callbacks[s->ncallbacks++] = (Callback){ type, (void *)(intptr_t)function, (Hook *)(intptr_t)hook };
}

JNI(jboolean, remove_1callback_12, jlong handle, jint type, jlong function, jlong hook)
{
	SOLVER;
	int i;
	for (i = 0; i < s->ncallbacks; i++)
		if (s->callbacks[i].type == type && s->callbacks[i].hook == (Hook *)(intptr_t)hook)
		{
			memmove(s->callbacks + i, s->callbacks + i + 1, (--s->ncallbacks - i) * sizeof(Callback));
			return JNI_TRUE;
		}
	return JNI_FALSE;
}

JNI(jint, get_1solution_1status, jlong handle)
{
	SOLVER;
	s->aborted = 0;
	return status(s);
}

JNI(void, clear_1solution, jlong handle)
{
	SOLVER;
	int i;
	for (i = 0; i < s->nexprs; i++)
		reset(s, i);
	s->inconsistent = 0;
}

JNI(jint, solver_1to_1string, jlong handle, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	add(&text, "IxteDex %s: %d expressions, %d decisions, %d constraints, %d objectives, %d phases",
		s->running ? "running" : s->closed ? "stopped" : "modeling", s->nexprs,
		Java_ixtedex_IxteDexJNI_nb_1decisions(env, cls, handle), s->nconstraints, s->nobjectives, s->nphases);
	return put(env, builder, &text);
}

JNI(jint, solver_1info, jlong handle, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	int i;
	s->aborted = 0;
	add(&text, "last solve: %.0f s, %lld iterations, status %s, objectives", s->stats.time, s->stats.iterations,
		status_names[status(s)]);
	for (i = 0; i < s->nobjectives; i++)
		add(&text, " %.15g", value(s, s->objectives[i].expr));
	return put(env, builder, &text);
}

/* Inconsistency. */
static int feasible(Solver *s)
{
	Stats stats = { 0 };
	double score[1];
	search(s, 0, 10000, INFINITY, &stats, 0);
	evaluate(s, 0, score);
	return score[0] == 0;
}

JNI(void, compute_1inconsistency, jlong handle)
{
	SOLVER;
	int i, c, n = s->nconstraints, *all = s->constraints, *kept;
	double *saved;
	if (REFUSE(!s->closed, "the model is not closed") || RUNNING)
		return;
	start(s);
	saved = save_solution(s);
	kept = malloc((n + 1) * sizeof(int));
	memcpy(kept, all, n * sizeof(int));
	s->constraints = kept;
	if (feasible(s))
		s->nconstraints = 0;
	for (i = 0; i < s->nconstraints && !s->aborted;)
	{
		c = kept[i];
		memmove(kept + i, kept + i + 1, (--s->nconstraints - i) * sizeof(int));
		if (!feasible(s))
			continue;
		memmove(kept + i + 1, kept + i, (s->nconstraints++ - i) * sizeof(int));
		kept[i++] = c;
	}
	free(s->causes);
	s->causes = kept;
	s->ncauses = s->nconstraints;
	s->inconsistent = s->ncauses > 0;
	s->constraints = all;
	s->nconstraints = n;
	load_solution(s, saved);
	free(saved);
	s->running = 0;
}

JNI(jint, nb_1causes, jlong handle) { SOLVER; return s->ncauses; }
JNI(jint, cause, jlong handle, jint i) { SOLVER; return BAD_INDEX(i, s->ncauses, "cause") ? 0 : s->causes[i]; }

JNI(jint, inconsistency_1to_1string, jlong handle, jobject builder)
{
	SOLVER;
	Text text = { 0 };
	int i;
	add(&text, "%d causes", s->ncauses);
	for (i = 0; i < s->ncauses; i++)
	{
		add(&text, "\n");
		describe(s, s->causes[i], &text);
	}
	return put(env, builder, &text);
}

/* Native functions: the arguments of a call. */
#define BUFFER(i) Buffer *b = (Buffer *)(intptr_t)buffer; SOLVER; if (BAD_INDEX(i, b->size, "argument")) return 0
JNI(jint, buffer_1size, jlong handle, jlong buffer) { return ((Buffer *)(intptr_t)buffer)->size; }
JNI(jboolean, buffer_1is_1bool, jlong handle, jlong buffer, jint i) { BUFFER(i); return b->types[i] == T_BOOL; }
JNI(jboolean, buffer_1is_1int, jlong handle, jlong buffer, jint i) { BUFFER(i); return b->types[i] == T_INT; }
JNI(jboolean, buffer_1is_1double, jlong handle, jlong buffer, jint i) { BUFFER(i); return b->types[i] == T_DOUBLE; }
JNI(jlong, buffer_1get_1int_1value, jlong handle, jlong buffer, jint i) { BUFFER(i); return (jlong)b->values[i]; }
JNI(jdouble, buffer_1get_1double_1value, jlong handle, jlong buffer, jint i) { BUFFER(i); return b->values[i]; }

/* Save and load: <folder>/environment, as text; a string is written as its length, ':' and its bytes. */
static void write_string(FILE *f, const char *string)
{
	fprintf(f, " %zu:%s", strlen(string), string);
}

static char *read_string(FILE *f)
{
	size_t n;
	char *string;
	if (fscanf(f, "%zu", &n) != 1 || fgetc(f) != ':' || n > 1 << 24)
		return NULL;
	string = malloc(n + 1);
	string[fread(string, 1, n, f) == n ? n : 0] = 0;
	return string;
}

static char *environment_file(JNIEnv *env, jobject folder)
{
	char *chars = content(env, folder);
	Text text = { 0 };
	add(&text, "%s/environment", chars);
	free(chars);
	return text.chars;
}

JNI(void, save_1environment, jlong handle, jobject folder)
{
	SOLVER;
	int i, j;
	char *name;
	FILE *f;
	for (i = 0; i < s->nexprs; i++)
		if (REFUSE(s->exprs[i].op == OP_NATIVE_FUNCTION, "a model with a native function cannot be saved"))
			return;
	if (!(f = fopen(name = environment_file(env, folder), "w")))
		raise_error(ERROR_FILE, __FILE__, __LINE__, __func__, "cannot write %s", name);
	free(name);
	if (!f)
		return;
	fprintf(f, "ixtedex-environment 1\nparams %d %d %d %d %d %d %lld", s->seed, s->threads, s->annealing, s->verbosity,
		s->display_time, s->tick_time, s->tick_iterations);
	write_string(f, s->log_file);
	fprintf(f, "\nadvanced %d\n", s->nadvanced);
	for (i = 0; i < s->nadvanced; i++)
	{
		write_string(f, s->advanced[i].key);
		fprintf(f, " %d %d", s->advanced[i].value, s->advanced[i].has_value);
		write_string(f, s->advanced[i].text ? s->advanced[i].text : "");
		fprintf(f, " %d\n", s->advanced[i].text != NULL);
	}
	fprintf(f, "phases %d\n", s->nphases);
	for (i = 0; i < s->nphases; i++)
		fprintf(f, "%d %lld %d %d\n", s->phases[i].time_limit, s->phases[i].iteration_limit, s->phases[i].objective,
			s->phases[i].enabled);
	fprintf(f, "expressions %d\n", s->nexprs);
	for (i = 0; i < s->nexprs; i++)
	{
		Expr *x = &s->exprs[i];
		fprintf(f, "%d %d %lld %.17g %d", x->op, x->is_double, x->ival, x->value, x->nops);
		for (j = 0; j < x->nops; j++)
			fprintf(f, " %d", x->ops[j]);
		fprintf(f, " %d", x->nitems);
		for (j = 0; j < x->nitems; j++)
			fprintf(f, " %d", x->items[j]);
		write_string(f, x->name ? x->name : "");
		fprintf(f, "\n");
	}
	fprintf(f, "constraints %d", s->nconstraints);
	for (i = 0; i < s->nconstraints; i++)
		fprintf(f, " %d", s->constraints[i]);
	fprintf(f, "\nobjectives %d\n", s->nobjectives);
	for (i = 0; i < s->nobjectives; i++)
		fprintf(f, "%d %d %d %.17g\n", s->objectives[i].expr, s->objectives[i].direction, s->objectives[i].bounded,
			s->objectives[i].bound);
	fprintf(f, "closed %d\n", s->closed);
	fclose(f);
}

/* Reads n into count and allocates n elements, when 0 <= n < 2^24. */
static void *read_array(FILE *f, int *count, size_t size)
{
	return fscanf(f, "%d", count) == 1 && *count >= 0 && *count < 1 << 24 ? calloc(*count + 1, size) : NULL;
}

/* Reads an environment into t; returns 0 if the file is malformed. */
static int read_environment(FILE *f, Solver *t)
{
	int i, j, has_text;
	if (fscanf(f, "ixtedex-environment 1 params %d %d %d %d %d %d %lld", &t->seed, &t->threads, &t->annealing,
		&t->verbosity, &t->display_time, &t->tick_time, &t->tick_iterations) != 7 || !(t->log_file = read_string(f))
		|| fscanf(f, " advanced") || !(t->advanced = read_array(f, &t->nadvanced, sizeof(Advanced))))
		return 0;
	for (i = 0; i < t->nadvanced; i++)
	{
		Advanced *a = &t->advanced[i];
		if (!(a->key = read_string(f)) || fscanf(f, "%d %d", &a->value, &a->has_value) != 2 || !(a->text = read_string(f))
			|| fscanf(f, "%d", &has_text) != 1)
			return 0;
		if (!has_text)
			free(a->text), a->text = NULL;
	}
	if (fscanf(f, " phases") || !(t->phases = read_array(f, &t->nphases, sizeof(Phase))))
		return 0;
	for (i = 0; i < t->nphases; i++)
		if (fscanf(f, "%d %lld %d %d", &t->phases[i].time_limit, &t->phases[i].iteration_limit, &t->phases[i].objective,
			&t->phases[i].enabled) != 4)
			return 0;
	if (fscanf(f, " expressions") || !(t->exprs = read_array(f, &t->nexprs, sizeof(Expr))))
		return 0;
	for (i = 0; i < t->nexprs; i++)
	{
		Expr *x = &t->exprs[i];
		if (fscanf(f, "%d %d %lld %lf", &x->op, &x->is_double, &x->ival, &x->value) != 4 || x->op < 0
			|| x->op >= NB_OPERATORS || x->op == OP_NATIVE_FUNCTION || !(x->ops = read_array(f, &x->nops, sizeof(int))))
			return 0;
		for (j = 0; j < x->nops; j++)
			if (fscanf(f, "%d", &x->ops[j]) != 1 || x->ops[j] < 0 || x->ops[j] >= t->nexprs)
				return 0;
		if (!(x->items = read_array(f, &x->nitems, sizeof(int))))
			return 0;
		for (j = 0; j < x->nitems; j++)
			if (fscanf(f, "%d", &x->items[j]) != 1)
				return 0;
		if (!(x->name = read_string(f)))
			return 0;
		if (!*x->name)
			free(x->name), x->name = NULL;
	}
	for (i = 0; i < t->nexprs; i++)
		for (j = 0; j < t->exprs[i].nops; j++)
			if (reaches(t, t->exprs[i].ops[j], i))
				return 0;
	if (fscanf(f, " constraints") || !(t->constraints = read_array(f, &t->nconstraints, sizeof(int))))
		return 0;
	for (i = 0; i < t->nconstraints; i++)
		if (fscanf(f, "%d", &t->constraints[i]) != 1 || t->constraints[i] < 0 || t->constraints[i] >= t->nexprs)
			return 0;
	if (fscanf(f, " objectives") || !(t->objectives = read_array(f, &t->nobjectives, sizeof(Objective))))
		return 0;
	for (i = 0; i < t->nobjectives; i++)
		if (fscanf(f, "%d %d %d %lf", &t->objectives[i].expr, &t->objectives[i].direction, &t->objectives[i].bounded,
			&t->objectives[i].bound) != 4 || t->objectives[i].expr < 0 || t->objectives[i].expr >= t->nexprs)
			return 0;
	return fscanf(f, " closed %d", &t->closed) == 1;
}

JNI(void, load_1environment, jlong handle, jobject folder)
{
	SOLVER;
	Solver t = { 0 };
	char *name;
	FILE *f;
	int loaded;
	if (RUNNING)
		return;
	f = fopen(name = environment_file(env, folder), "r");
	loaded = f && read_environment(f, &t);
	if (f)
		fclose(f);
	if (!loaded)
	{
		free_solver(&t);
		raise_error(ERROR_FILE, __FILE__, __LINE__, __func__, "cannot load the environment from %s", name);
		free(name);
		return;
	}
	free(name);
	t.callbacks = s->callbacks;
	t.ncallbacks = s->ncallbacks;
	free_solver(s);
	*s = t;
}
