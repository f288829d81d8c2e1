package ixtedex;

import static org.junit.Assert.*;

import org.junit.Test;

public class IxteDexTest
{
	static void assertError(LSErrorCode code, Runnable action)
	{
		try
		{
			action.run();
			fail("no LSException");
		}
		catch (LSException e)
		{
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void environmentAndErrorsFromTheStandIn()
	{
		IxteDex solver = new IxteDex();
		assertEquals(LSState.Modeling, solver.getState());
		assertTrue(solver.toString().contains("0 expressions"));
		assertTrue(solver.getInfo().contains("status"));
		try
		{
			solver.getModel().getExpression("missing");
			fail();
		}
		catch (LSException e)
		{
			assertEquals(LSErrorCode.Api, e.getErrorCode());
			assertEquals("stubs/nativesolver.c", e.getFileName());
			assertEquals("get_expression_with_name", e.getFunctionName());
			assertTrue(e.getLineNumber() > 0);
		}
		solver.delete();
		assertError(LSErrorCode.Api, solver::getState);
	}
}
