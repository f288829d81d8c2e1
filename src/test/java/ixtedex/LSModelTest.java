/*
 * Tests the model API of one solver: each test builds expressions through the model, closes it,
 * and then either sets decision values or runs a short solve before checking values, types,
 * violations or expected errors. Building and adding constraints or objectives come before close;
 * setting values and solving come after it.
 */
package ixtedex;

import static ixtedex.IxteDexTest.assertError;
import static org.junit.Assert.*;

import org.junit.Test;

public class LSModelTest
{
	/**
	 * JUnit makes a new instance for each test, so every test starts with its own solver and empty
	 * model.
	 */
	final IxteDex solver = new IxteDex();
	final LSModel model = solver.getModel();

	LSExpression create(LSOperator op, LSExpression... operands)
	{
		return model.createExpression(op, operands);
	}

	LSExpression constant(long value)
	{
		return model.createConstant(value);
	}

	@Test
	public void valuesFollowTheDecisions()
	{
		LSExpression x = create(LSOperator.Int, constant(0), constant(10));
		LSExpression y = create(LSOperator.Float, model.createConstant(0.0), model.createConstant(1.0));
		LSExpression b = create(LSOperator.Bool);
		x.setName("x");
		// With x = 6 this gives 6 * 3 - 6 mod 4 = 18 - 2 = 16.
		LSExpression arithmetic = create(LSOperator.Sub, create(LSOperator.Prod, x, constant(3)), create(LSOperator.Mod, x, constant(4)));
		LSExpression comparison = create(LSOperator.Geq, x, constant(5));
		// With x = 6 the condition holds, and b = 1 picks 9 from the array; with x = 2 the value
		// falls back to y, which is 0.25.
		LSExpression choice = create(LSOperator.If, comparison, create(LSOperator.At, create(LSOperator.Array, constant(7), constant(9)), b), y);
		// The test expects this division by zero to be typed double and to read 0 rather than
		// fail.
		LSExpression undefined = create(LSOperator.Div, x, constant(0));
		model.addConstraint(comparison);
		model.close();
		x.setValue(6);
		b.setValue(1);
		y.setDoubleValue(0.25);
		assertEquals(16, arithmetic.getValue());
		assertTrue(arithmetic.isInt() && comparison.isBool() && choice.isDouble() && undefined.isDouble());
		assertFalse(comparison.isViolated());
		assertEquals(9, choice.getDoubleValue(), 0);
		assertEquals(0, undefined.getDoubleValue(), 0);
		x.setValue(2);
		assertTrue(comparison.isViolated());
		assertEquals(0.25, choice.getDoubleValue(), 0);
		assertEquals(x, model.getExpression("x"));
		// b is the third decision created after x and y, so it sits at index 2.
		assertEquals(b, model.getDecision(2));
		assertTrue(model.toString().contains("x = int(0, 10)\n"));
		assertTrue(comparison.toString().endsWith("geq(x, 5)"));
	}

	@Test
	public void mistakesAreApiErrors()
	{
		// The bounds are reversed here, and the test expects constraint and close calls to be
		// rejected until operand 1 is raised to 9.
		LSExpression x = create(LSOperator.Int, constant(5), constant(1));
		assertError(LSErrorCode.Api, () -> model.addConstraint(x));
		assertError(LSErrorCode.Api, model::close);
		x.setOperand(1, constant(9));
		assertError(LSErrorCode.Api, () -> x.getOperand(2));
		assertError(LSErrorCode.Api, () -> model.getConstraint(0));
		assertError(LSErrorCode.Api, () -> model.getExpression("y"));
		assertError(LSErrorCode.Api, () -> x.addOperand(create(LSOperator.Sum, x)));
		model.close();
		assertError(LSErrorCode.Api, () -> constant(1));
		assertError(LSErrorCode.Api, () -> x.setValue(10));
		// Only x is a decision in this model, so index 1 is out of range.
		assertError(LSErrorCode.Api, () -> model.getDecision(1));
	}

	@Test
	public void nativeFunctionObjective()
	{
		LSExpression x = create(LSOperator.Int, constant(0), constant(10));
		LSExpression y = create(LSOperator.Float, model.createConstant(0.0), model.createConstant(2.0));
		LSExpression function = model.createNativeFunction(context ->
		{
			assertTrue(context.count() == 2 && context.isInt(0) && context.isDouble(1) && !context.isBool(0));
			double a = context.getIntValue(0) - 3, b = context.getDoubleValue(1) - 1.5;
			// The minimum is at x = 3 and y = 1.5; before solving, both decisions read 0, giving 9
			// + 2.25 = 11.25.
			return a * a + b * b;
		});
		LSExpression call = create(LSOperator.Call, function, x, y);
		model.addObjective(call, LSObjectiveDirection.Minimize);
		model.close();
		assertEquals(11.25, call.getDoubleValue(), 0);
		solver.getParam().setVerbosity(0);
		solver.createPhase().setIterationLimit(5000);
		solver.solve();
		assertEquals(3, x.getValue());
		assertEquals(1.5, y.getDoubleValue(), 0.05);
	}

	@Test
	public void listOrderedThroughAt()
	{
		LSExpression list = create(LSOperator.List, constant(4));
		model.addConstraint(create(LSOperator.Eq, create(LSOperator.Count, list), constant(4)));
		LSExpression distance = create(LSOperator.Sum);
		for (int i = 0; i < 4; i++)
		{
			// Term i compares list item i with 3 - i, so the sum reaches zero only for the order
			// 3, 2, 1, 0.
			distance.addOperand(create(LSOperator.Abs, create(LSOperator.Sub, create(LSOperator.At, list, constant(i)), constant(3 - i))));
		}
		model.addObjective(distance, LSObjectiveDirection.Minimize);
		model.close();
		solver.getParam().setVerbosity(0);
		solver.createPhase().setIterationLimit(3000);
		solver.solve();
		LSCollection order = list.getCollectionValue();
		assertEquals("{ 3, 2, 1, 0 }", order.toString());
		assertEquals(4, order.count());
		order.clear();
		order.add(1);
		// Both 1, which is already present, and 4, which lies outside the values 0 to 3, are
		// expected to be refused.
		assertError(LSErrorCode.Api, () -> order.add(1));
		assertError(LSErrorCode.Api, () -> order.add(4));
	}
}
