/*
 * Stand-in for the school portal's MCQ exam paths (onlineExam/getMCQExams, getMCQsWithAnswers, saveMCQsAnswers): part of the portal stand-in, see Portal.
 */
package portal;

final class McqExams {

    McqExams(Portal portal) {
    }
}
