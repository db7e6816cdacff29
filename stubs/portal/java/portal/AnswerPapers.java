/*
 * Stand-in for the school portal's subjective exam and answer paper paths (onlineExam/getOnlineExamsV2 and the answer sheet paths): part of the portal stand-in, see Portal.
 */
package portal;

final class AnswerPapers {

    AnswerPapers(Portal portal) {
    }
}
