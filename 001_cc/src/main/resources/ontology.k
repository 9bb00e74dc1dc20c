; General knowledge of the conversational component: what it asks, how, and what the answers lead to.
; Answers to a question list their newest line first.
add concept CCUser
add concept method
add concept interests
add concept preferredTransport
add concept rating
add concept poiSuggestion
add concept suggestionStep
add concept calendarStep
add concept calendarEvent
add concept connectRoutes
add concept bigTimeExcess
add concept gapBetweenAppointments
add concept excessOfTime
add concept conversationQuestion
add concept ccInterestedIn
add concept priorityCCInterestedIn
add concept questionUmkoL
add concept nlRepresentation
add concept feedbackSuggestion
add concept nameString
; conversation methods, where the user is, and the steps of a conversation
add concept ANSWER
add concept EDIT
add concept PROFILE
add concept DELETE
add concept CALENDAR
add concept SUGGESTIONS
add concept SPOT
add concept ROUTE
add concept STARTCONV
add concept DETAILS
add concept SIMILAR
add concept NEWTOPIC
add concept PICK
add concept Interrogative
add concept Declarative
; questions and sentences
add concept InterestsQuestion
add concept TransportQuestion
add concept POISuggestionQuestion
add concept DetailsSentence
add concept CalendarEventSentence
add concept ConnectRoutesQuestion
add concept BigTimeExcessQuestion
add concept MediumTimeExcessQuestion
add concept SmallTimeExcessSentence
add concept NotEnoughTimeSentence
; answers
add concept Interested
add concept NotInterested
add concept NotInterestedInType
add concept InterestedInSimilar
add concept TakeMeThere
add concept ConnectRoutes
add concept DoNotConnectRoutes
add concept ListOfPOIs
add concept Ok
add concept Walking
add concept Bicycle
add concept Car
add concept PublicTransport

; the questions of each method, and their templates
add assertion (conversationQuestion PROFILE InterestsQuestion)
add assertion (conversationQuestion PROFILE TransportQuestion)
add assertion (conversationQuestion ANSWER InterestsQuestion)
add assertion (conversationQuestion ANSWER TransportQuestion)
add assertion (conversationQuestion SUGGESTIONS POISuggestionQuestion)
add assertion (conversationQuestion SUGGESTIONS DetailsSentence)
add assertion (conversationQuestion CALENDAR ConnectRoutesQuestion)
add assertion (conversationQuestion CALENDAR BigTimeExcessQuestion)
add assertion (conversationQuestion CALENDAR MediumTimeExcessQuestion)
add assertion (conversationQuestion CALENDAR SmallTimeExcessSentence)
add assertion (conversationQuestion CALENDAR NotEnoughTimeSentence)
add assertion (implies (and (method ?M) (conversationQuestion ?M ?Q)) (ccInterestedIn ?Q))
add assertion (implies (and (method ?M) (conversationQuestion ?M ?Q) (questionUmkoL ?Q ?T)) (ccInterestedIn ?Q ?T))

; the step that each answer to a suggestion leads to
add assertion (implies (poiSuggestion ?C Interested ?T) (suggestionStep ?C DETAILS ?T))
add assertion (implies (poiSuggestion ?C NotInterestedInType ?T) (suggestionStep ?C NEWTOPIC ?T))
add assertion (implies (poiSuggestion ?C InterestedInSimilar ?T) (suggestionStep ?C SIMILAR ?T))
add assertion (implies (poiSuggestion ?C TakeMeThere ?T) (suggestionStep ?C PICK ?T))

; the calendar's steps, and the question that the excess of time (in hours) calls for
add assertion (implies (connectRoutes ?E ?P ?T) (calendarStep ?E ROUTE ?T))
add assertion (implies (bigTimeExcess ?E ?I ?T) (calendarStep ?E PICK ?T))
add assertion (implies (and (excessOfTime ?E ?P ?X) (greaterThan ?X 2)) (priorityCCInterestedIn BigTimeExcessQuestion))
add assertion (implies (and (excessOfTime ?E ?P ?X) (greaterThan ?X 0) (lessThan ?X 3)) (priorityCCInterestedIn MediumTimeExcessQuestion))
add assertion (implies (excessOfTime ?E ?P 0) (priorityCCInterestedIn SmallTimeExcessSentence))
add assertion (implies (and (excessOfTime ?E ?P ?X) (lessThan ?X 0)) (priorityCCInterestedIn NotEnoughTimeSentence))

add assertion (questionUmkoL InterestsQuestion "( interests ?X )")
add assertion (questionUmkoL TransportQuestion "( preferredTransport ?X )")
add assertion (questionUmkoL POISuggestionQuestion "( poiSuggestion ?Y ?X ?TIME )")
add assertion (questionUmkoL DetailsSentence "( poiSuggestion ?Y ?X ?TIME )")
add assertion (questionUmkoL CalendarEventSentence "( calendarEvent ?X )")
add assertion (questionUmkoL ConnectRoutesQuestion "( connectRoutes ?Y ?X ?TIME )")
add assertion (questionUmkoL BigTimeExcessQuestion "( bigTimeExcess ?Y ?X ?TIME )")
add assertion (questionUmkoL MediumTimeExcessQuestion "( mediumTimeExcess ?Y ?X ?TIME )")
add assertion (questionUmkoL SmallTimeExcessSentence "( smallTimeExcess ?Y ?X ?TIME )")
add assertion (questionUmkoL NotEnoughTimeSentence "( notEnoughTime ?Y ?X ?TIME )")

add assertion (nlRepresentation InterestsQuestion Interrogative "What are you interested in?")
add assertion (nlRepresentation TransportQuestion Interrogative "How do you usually travel?")
add assertion (nlRepresentation POISuggestionQuestion Interrogative "There is a place nearby that you might like. Would you like to hear about it?")
add assertion (nlRepresentation DetailsSentence Declarative "FACTS")
add assertion (nlRepresentation ConnectRoutesQuestion Interrogative "Will you come to this appointment straight from the previous one?")
add assertion (nlRepresentation BigTimeExcessQuestion Interrogative "You have EXCESS hours to spare on your way. Would you like to stop at one of these places?")
add assertion (nlRepresentation MediumTimeExcessQuestion Interrogative "You have EXCESS hours to spare on your way. Would you like a suggestion for a short stop?")
add assertion (nlRepresentation SmallTimeExcessSentence Interrogative "You have less than an hour to spare on your way.")
add assertion (nlRepresentation NotEnoughTimeSentence Interrogative "You may not have enough time to get to your appointment.")

add assertion (feedbackSuggestion InterestsQuestion Beach)
add assertion (feedbackSuggestion InterestsQuestion BotanicalGarden)
add assertion (feedbackSuggestion InterestsQuestion Spa)
add assertion (feedbackSuggestion InterestsQuestion HistoricSite)
add assertion (feedbackSuggestion InterestsQuestion Museum)
add assertion (feedbackSuggestion InterestsQuestion Food)
add assertion (feedbackSuggestion TransportQuestion PublicTransport)
add assertion (feedbackSuggestion TransportQuestion Car)
add assertion (feedbackSuggestion TransportQuestion Bicycle)
add assertion (feedbackSuggestion TransportQuestion Walking)
add assertion (feedbackSuggestion POISuggestionQuestion InterestedInSimilar)
add assertion (feedbackSuggestion POISuggestionQuestion NotInterestedInType)
add assertion (feedbackSuggestion POISuggestionQuestion Interested)
add assertion (feedbackSuggestion DetailsSentence NotInterestedInType)
add assertion (feedbackSuggestion DetailsSentence InterestedInSimilar)
add assertion (feedbackSuggestion DetailsSentence TakeMeThere)
add assertion (feedbackSuggestion ConnectRoutesQuestion DoNotConnectRoutes)
add assertion (feedbackSuggestion ConnectRoutesQuestion ConnectRoutes)
add assertion (feedbackSuggestion BigTimeExcessQuestion ListOfPOIs)
add assertion (feedbackSuggestion MediumTimeExcessQuestion NotInterested)
add assertion (feedbackSuggestion MediumTimeExcessQuestion Interested)
add assertion (feedbackSuggestion SmallTimeExcessSentence Ok)
add assertion (feedbackSuggestion NotEnoughTimeSentence Ok)

add assertion (nameString Interested "Yes, tell me more")
add assertion (nameString NotInterested "No, thanks")
add assertion (nameString NotInterestedInType "I am not interested in SUGGTYPE")
add assertion (nameString InterestedInSimilar "Show me something similar")
add assertion (nameString TakeMeThere "Take me there")
add assertion (nameString ConnectRoutes "Yes, I come from PREVIOUS")
add assertion (nameString DoNotConnectRoutes "No")
add assertion (nameString Ok "OK")
add assertion (nameString Walking "Walking")
add assertion (nameString Bicycle "By bicycle")
add assertion (nameString Car "By car")
add assertion (nameString PublicTransport "By public transport")
